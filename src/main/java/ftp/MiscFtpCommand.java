/*
 * Serves eight protocol-level FTP commands from one class: the constructor fixes a numeric id, and
 * execute switches on it, with every id outside 0 to 6 falling to SYST. Each handler resets the
 * session state, may read or change the session's TransferSettings, builds a Response (STAT a raw
 * Reply), writes it to the session's I/O channel and records it as lastReply. STAT reads
 * server-wide counters from the context's Statistics, and PROT P asks getUserManager for the
 * server context's user manager before turning the data channel secure.
 */
package ftp;

import api.FtpException;
import api.Reply;
import command.FtpCommand;
import localization.LanguageConfig;
import message.Language;
import request.FtpRequestLine;
import server.Context2;
import server.Request;
import server.Response;
import server.Session;
import server.Statistics;
import server.TransferSettings;
import transfer.DataException;
import user.UserManager;
import util.DateFormat2;

import java.io.IOException;
import java.util.Objects;

/**
 * <strong>Internal class, do not use directly.</strong>
 *
 * Miscellaneous FTP commands, selected by an internal command id.
 *
 */
public class MiscFtpCommand extends FtpCommand {

    /**
     * Never changes after construction, so one instance always answers the same command.
     */
    private final int commandId;

    /**
     * Constructor
     * @param commandId    An internal command Id 
     */
    public MiscFtpCommand(int commandId) {
        super();
        this.commandId = commandId;
    }

    /**
     * Execute a FTP miscellaneous command. 
     */
    @Override
    public void execute(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
         // Example: an id of 6 runs executeSTAT, while 7 or 42 reach default and run executeSYST,
         // since the id is not range-checked.
         switch (commandId) {
            case 0:
                executeABOR(session, context, requestLine);
                break;
            case 1:
                executeEPSV(session, context, requestLine);
                break;
            case 2:
                executeHELP(session, context, requestLine);
                break;
            case 3:
                executeNOOP(session, context, requestLine);
                break;
            case 4:
                executePBSZ(session, context, requestLine);
                break;
            case 5:
                executePROT(session, context, requestLine);
                break;
            case 6:
                executeSTAT(session, context, requestLine);
                break;
            default:
                executeSYST(session, context, requestLine);
        }
    }
    
    /**
     * EPSV command
     * 
     * Returns the TCP port number to which the user must connect in order to 
     * transfer data in passive mode.
     */
    private void executeEPSV(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
        session.resetState();

        TransferSettings data = session.getTransferSettings();
        Response response;
        try {
            // reply code
            int port = data.getPassiveServer().getPort();
            // Example: a passive port of 50000 gives "|||50000|", the extended passive form with
            // empty protocol and address fields, sent with 229.
            String str = "|||" + port + "|";
            response = Response.create(session, requestLine, context, 229,
                    "EPSV", str);        
        } catch(DataException ex) {
            // A DataException from getPassiveServer or getPort becomes 425 with no port; any other
            // exception propagates without a reply from here.
            response = Response.create(session, requestLine, context, 425, "EPSV", null);
        }
        // Both outcomes are written and recorded the same way, the write coming before lastReply.
        session.ioSession.write(response);
        session.lastReply=response;
    }
    
    /**
     * ABOR command
     * 
     * Tells the server to abort the previous FTP service command and any associated 
     * transfer of data.
     */
    private void executeABOR(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
        session.resetState();
        // The data connection is closed before the reply is built, so 226 goes out only after
        // closeDataConnection returns.
        session.getTransferSettings().closeDataConnection();

        // now write response
        Response response = Response.create(session, requestLine, context, 226, "ABOR", null);
        session.ioSession.write(response);
        session.lastReply=response;
    }

    /**
     * SYST command
     * 
     * Returns a word identifying the operating system.
     */
    private void executeSYST(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
         session.resetState();

        // get system name
         String systemName = System.getProperty("os.name");
         // A missing os.name gives UNKNOWN; otherwise the name is upper-cased and its spaces
         // become hyphens, so "Mac OS X" becomes "MAC-OS-X" and "Linux" becomes "LINUX".
         if(systemName == null) {
             systemName = "UNKNOWN";
         }
         else {
             systemName = systemName.toUpperCase();
             if(systemName.indexOf(' ') != -1) {
                 systemName = systemName.replace(' ', '-');
             } 
         }
         
         // reply code
         Response response = Response.create(session, requestLine, context, 215, "SYST", systemName);
         session.ioSession.write(response);
         session.lastReply=response;
    }
    
    /**
     * HELP command
     * 
     * Send helpful information.
     */
    private void executeHELP(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
        session.resetState();
        
        // HELP command - support only case insensitive.
        Response response;
        // With no argument, 214 is sent with a null message key.
        if (!requestLine.hasArgument()) {
            response = Response.create(session, requestLine, context, 214, null, null);
        }
        else {
            String argument = ((String) requestLine.argument);
            // Upper-casing makes the topic lookup case-insensitive for the client.
            argument = argument.toUpperCase();
            
            Language language = ((Context2) context).language;
            // The language code comes from the I/O session attribute and may be null.
            String langCode = (String) session.ioSession.getAttribute("org.apache.ftpserver.language");
            
            String help = ((LanguageConfig) language).findMessage(214, argument, langCode);
            // Only whether a message exists matters: if one does, the argument itself becomes the
            // message key, else the key is null, so "help list" is looked up as "LIST" and, when
            // found, 214 is built with key "LIST".
            help = help == null ? null : argument;

            response = Response.create(session, requestLine, context, 214, help, null);
        }
        session.ioSession.write(response);
        session.lastReply=response;
    }

    /**
     * PBSZ command
     */
    private void executePBSZ(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
        session.resetState();

        // The buffer size argument is never parsed; every PBSZ gets 200.
        Response response = Response.create(session, requestLine, context, 200, "PBSZ", null);
        session.ioSession.write(response);
        session.lastReply=response;
    }
    
    /**
     * SITE STAT command
     * 
     * Info about the server status and its allocations.
     */
    private void executeSTAT(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
        session.resetState();

        // check if authorized
        if(!((Context2) context).authorizationManager.isAuthorized(session.getUser().getName())) {
            // A user name the authorization manager rejects gets 530 with the SITE message and no
            // statistics.
            Response response = Response.create(session, requestLine, context, 530, "SITE", null);
            session.ioSession.write(response);
            session.lastReply = response;
            return;
        }
        
        // now print statistics
        Statistics stat = ((Context2) context).statistics;
        StringBuilder sb = new StringBuilder(256);
        final String LINE_SEP = "\n";
        // The body starts and ends with an empty line and holds one label-and-value row per
        // counter, the labels padded with spaces so the values line up.
        sb.append(LINE_SEP);
        // Start time is the epoch milliseconds of the server's start Date, formatted by
        // DateFormat2.
        sb.append("Start Time               : ").append(DateFormat2.format(stat.getStartTime().getTime())).append(LINE_SEP);
        sb.append("File Upload Number       : ").append(stat.getFileUploadNumber()).append(LINE_SEP);
        sb.append("File Download Number     : ").append(stat.getFileDownloadNumber()).append(LINE_SEP);
        sb.append("File Delete Number       : ").append(stat.getFileDeleteNumber()).append(LINE_SEP);
        sb.append("File Upload Bytes        : ").append(stat.getFileUploadBytes()).append(LINE_SEP);
        sb.append("File Download Bytes      : ").append(stat.getFileDownloadBytes()).append(LINE_SEP);
        sb.append("Directory Create Number  : ").append(stat.getDirectoryCreateNumber()).append(LINE_SEP);
        sb.append("Directory Remove Number  : ").append(stat.getDirectoryRemoveNumber()).append(LINE_SEP);
        sb.append("Current Logins           : ").append(stat.getCurrentLogins()).append(LINE_SEP);
        sb.append("Total Logins             : ").append(stat.getTotalLogins()).append(LINE_SEP);
        sb.append("Current Anonymous Logins : ").append(stat.getCurrentAnonymousLogins()).append(LINE_SEP);
        sb.append("Total Anonymous Logins   : ").append(stat.getTotalAnonymousLogins()).append(LINE_SEP);
        sb.append("Current Connections      : ").append(stat.getCurrentConnections()).append(LINE_SEP);
        sb.append("Total Connections        : ").append(stat.getTotalConnections()).append(LINE_SEP);
        sb.append(LINE_SEP);

        // write response
        Reply response = new Reply(200, sb.toString());
        // The statistics go out as a raw Reply with code 200 rather than through a message key.
        session.ioSession.write(response);
        session.lastReply=response;
    }
    
    /**
     * requireNonNull throws NullPointerException when the server context has no config; otherwise
     * the user manager is returned as is, and PROT P treats a null one as 431.
     */
    public UserManager getUserManager(Session session) {
        Objects.requireNonNull(session.getServerContext().getConfig());
        return session.getServerContext().getUserManager();
    }
    
    /**
     * PROT command.
     * 
     * The argument is a single Telnet character code specifying the data 
     * channel security level.
     *    
     * C - Clear
     * P - Private
     * S - Safe
     * E - Confidential
     */
    private void executePROT(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
        session.resetState();

        String protectionLevel = (String)requestLine.argument;
        Response response;
        
        // A missing level gets 501 and leaves the secure flag unchanged.
        if(protectionLevel == null) {
            response = Response.create(session, requestLine, context, 501, "PROT", null);
        }
        else {
            // Matching ignores case: "c" and "p" are accepted, while "S", "E" or longer strings
            // such as "CP" get 504.
            protectionLevel = protectionLevel.toUpperCase();
            TransferSettings data = session.getTransferSettings();
            if (protectionLevel.equals("C")) {
                // C turns the data channel's secure flag off and replies 200.
                data.setSecure(false);
                response = Response.create(session, requestLine, context,  200, "PROT", null);            
            }
            else if (protectionLevel.equals("P")) {
                // P needs a user manager from the server context; without one, 431 is sent and the
                // secure flag keeps its value.
                if(getUserManager(session) == null) {
                    response = Response.create(session, requestLine, context,  431, "PROT", null);                                    
                }
                else {
                    data.setSecure(true);
                    response = Response.create(session, requestLine, context,  200, "PROT", null);
                }
            }
            else {
                // other protection levels are not supported
                response = Response.create(session, requestLine, context,  504, "PROT", null);
            }
        }
        // Every branch above sets response, so exactly one reply is written and recorded.
        session.ioSession.write(response);
        session.lastReply=response;
    }
    
    /**
     * NOOP command
     * 
     * Does nothing but return a response.
     */
    private void executeNOOP(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
        session.resetState();
        // reply code
        Response response = Response.create(session, requestLine, context, 200, "NOOP", null);
        // Only the session state is reset; NOOP always answers 200.
        session.ioSession.write(response);
        session.lastReply=response;
    }


}
