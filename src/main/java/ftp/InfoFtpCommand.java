/*
 * Serves nine informational FTP commands from one class: the constructor fixes a numeric id, and
 * execute switches on it to pick a private handler, with every id outside 0 to 7 falling to WHO.
 * Each handler follows one pattern: clear the session's command state, build a Response from a
 * reply code, a message key and an optional argument, write it to the session's I/O channel, then
 * store it as lastReply. WHO differs by sending a raw Reply with text built from all sessions, and
 * REIN reinitializes the whole session instead of only resetting its state.
 */
package ftp;

import api.FtpException;
import api.Reply;
import api.User;
import command.FtpCommand;
import common.Checks;
import localization.LanguageConfig;
import network.ClientSession;
import request.FtpRequestLine;
import server.Context2;
import server.Request;
import server.Response;
import server.Session;
import util.DateFormat2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <strong>Internal class, do not use directly.</strong>
 *
 * Informational FTP commands, selected by an internal command id.
 *
 */
public class InfoFtpCommand extends FtpCommand {

    /**
     * Never changes after construction, so one instance always answers the same command.
     */
    private final int commandId;
    
    /**
     * Constructor
     * @param commandId    An internal command Id 
     */
    public InfoFtpCommand(int commandId) {
        super();
        this.commandId = commandId;
    }

    /**
     * Execute a FTP auxilliar information command
     * This command dispatches to a specific command method based on
     * its identifier
     */
    @Override
    public void execute(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
         // Example: an instance built with 5 runs executePWD, while one built with 8 or -1 reaches
         // default and runs executeWHO, since the id is not range-checked.
         switch (commandId) {
            case 0:
                executeACCT(session, context, requestLine);
                break;
            case 1:
                executeFEAT(session, context, requestLine);
                break;
            case 2:
                executeLANG(session, context, requestLine);
                break;
            case 3:
                executeMODE(session, context, requestLine);
                break;
            case 4:
                executeOPTS(session, context, requestLine);
                break;
            case 5:
                executePWD(session, context, requestLine);
                break;
            case 6:
                executeREIN(session, context, requestLine);
                break;
            case 7:
                executeHELP(session, context, requestLine);
                break;
            default:
                executeWHO(session, context, requestLine);
        }
    }

    /**
     * ACCT command
     * 
     * The argument is the account to be used.
     */
    private void executeACCT(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
        // ACCT never reads the argument; every account is accepted with 202, the standard reply
        // for a command that is not needed.
        session.resetState();

        Response response = Response.create(session, requestLine, context, 202, "ACCT", null);
        // The reply is written before lastReply is set, so a write that throws leaves the earlier
        // reply recorded; every handler in this class keeps that order.
        session.ioSession.write(response);
        session.lastReply=response;
    }
    
    /**
     * OPTS command
     */
    private void executeOPTS(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
        session.resetState();

        // The option name is not inspected: any OPTS request, not only OPTS UTF8, gets 200 with
        // the OPTS.UTF8 message.
        Response response = Response.create(session, requestLine, context, 200, "OPTS.UTF8", null);
        session.ioSession.write(response);
        session.lastReply=response;
    }

    /**
     * FEAT command
     * 
     * This command causes a listing of supported extensions in an FTP reply.
     */
    private void executeFEAT(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
        session.resetState();
        
        // The code lists no features itself; the reply text depends only on what Response.create
        // makes of code 211 and key FEAT.
        Response response = Response.create(session, requestLine, context, 211, "FEAT", null);
        session.ioSession.write(response);
        session.lastReply=response;
    }
    
    /**
     * PWD command
     * 
     * This command causes the name of the current working directory to be
     * returned in the reply.
     */
    private void executePWD(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
        session.resetState();

        // reply code
        Response response = Response.create(session, requestLine, context, 257, "PWD", session.getFileSystemManager().getFileSystemView().getCurrentDirectory());
        // 257 is the standard PWD reply, and the current directory from the session's file-system
        // view is passed as its argument; it is resolved before this write, so an exception there
        // sends no reply from this method.
        session.ioSession.write(response);
        session.lastReply=response;
    }
    
    /**
     * WHO command
     * 
     * This command lists the logged-in users in the reply.
     */
    
    private void executeWHO(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
        session.resetState();
        
        // check if authorized
        if(!((Context2) context).authorizationManager.isAuthorized(session.getUser().getName())) {
            // A user name the authorization manager rejects gets 530 with the SITE message and no
            // listing; session.getUser() has to return a user here, since its name is read before
            // any check.
            Response response = Response.create(session, requestLine, context, 530, "SITE", null);
            session.ioSession.write(response);
            session.lastReply = response;
            return;
        }
        
        // now print session info
        StringBuilder sb = new StringBuilder();
        // Every session in the manager is walked, the caller's included; the map's keys are not
        // used.
        Map<Long, ClientSession> sessionMap = session.getSessionManager().getSessions();
        // The body is one empty line, then one row per logged-in session, then one more empty
        // line.
        final String LINE_SEP = "\n";
        
        sb.append(LINE_SEP);
        for (ClientSession currSession : sessionMap.values()) {

            // is active user
            if (!currSession.hasAttribute("org.apache.ftpserver.user")) {
                // Sessions without the user attribute are skipped, so connections that have not
                // logged in add no row.
                continue;
            }

            // user name
            sb.append(Checks.pad(((User) currSession
                    .getAttribute("org.apache.ftpserver.user")).getName(), ' ', true, 16));

            // source ip
            SocketAddress remoteAddress = currSession.getRemoteAddress();
            // When the live address is gone but a cached one exists, the cached one is used;
            // otherwise the live address, even a null one, is written back into the cache
            // attribute.
            if (remoteAddress == null
                    && currSession
                            .hasAttribute("org.apache.ftpserver.cached-remote-address")) {
                remoteAddress = (SocketAddress) currSession
                        .getAttribute("org.apache.ftpserver.cached-remote-address");
            } else {
                currSession
                        .setAttribute(
                                "org.apache.ftpserver.cached-remote-address",
                                remoteAddress);
            }

            // Only an InetSocketAddress gets an IP column, after the address is read and cached
            // again by the same rule; for any other address type the column is left out and the
            // time columns move left.
            if (remoteAddress instanceof InetSocketAddress) {
                remoteAddress = currSession.getRemoteAddress();
                if (remoteAddress == null
                        && currSession
                                .hasAttribute("org.apache.ftpserver.cached-remote-address")) {
                    remoteAddress = (SocketAddress) currSession
                            .getAttribute("org.apache.ftpserver.cached-remote-address");
                } else {
                    currSession
                            .setAttribute(
                                    "org.apache.ftpserver.cached-remote-address",
                                    remoteAddress);
                }
                InetSocketAddress inetSocketAddrress = (InetSocketAddress) remoteAddress;
                sb.append(Checks.pad(inetSocketAddrress.getAddress().getHostAddress(), ' ', true, 16));
            }

            // login time
            String time = Checks.pad(DateFormat2.format(((Date) currSession.getAttribute("org.apache.ftpserver.login-time")).getTime()), ' ', true, 20);
            // Login time is the epoch milliseconds of the login-time Date attribute, which must be
            // present on every logged-in session for getTime() to work.
            sb.append(time);

            // last access time
            long idleStartTime = ((Date) currSession.getAttribute("org.apache.ftpserver.last-access-time")).getTime();
            // The last-access Date is formatted as a point in time, the same way as the login
            // column.
            String idle = Checks.pad(DateFormat2.format(idleStartTime), ' ', true, 20);
            sb.append(idle);

            sb.append(LINE_SEP);
        }
        // Example: two logged-in sessions plus one that never logged in give "\n", two rows each
        // ending in "\n", then "\n".
        sb.append(LINE_SEP);

        // now write response
        Reply response = new Reply(200,sb.toString());
        // The text goes out as a raw Reply with code 200 rather than through a message key.
        session.ioSession.write(response);
        session.lastReply=response;
    }
    
    /**
     * REIN command
     */
    private void executeREIN(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
        // reinitialize replaces resetState here, and the language chosen with LANG is cleared
        // before 220, the service-ready code, is sent.
        session.reinitialize();
        session.setLanguage(null);
        
        Response response = Response.create(session, requestLine, context, 220, "REIN", null);
        session.ioSession.write(response);
        session.lastReply=response;
    }
    
    /**
     * LANG command
     */
    @SuppressWarnings("unchecked")
    private void executeLANG(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
        session.resetState();

        // The argument is cast to String; with no argument, 200 is sent after the session language
        // is cleared.
        String lang = (String) requestLine.argument;
        // no argument resets the language
        if (lang == null) {
            session.setLanguage(null);
            Response response = Response.create(session, requestLine, context, 200, "LANG", null);
            session.ioSession.write(response);
            session.lastReply=response;
            return;
        }
        
        // validate lang
        lang = lang.toLowerCase();     
        
        // The context must be a Context2 whose language is a LanguageConfig, or these casts throw.
        List<String> availableLang = ((LanguageConfig) ((Context2) context).language).supportedLanguages;
        // The unmodifiable view blocks writes through this reference during the search; a null
        // list stays null and leads straight to 504.
        availableLang = availableLang != null ? Collections.unmodifiableList(availableLang) : null;
        
        Response response;
        // if language not found return error message
        if(availableLang != null) {
            for (int i = 0; i < availableLang.size(); i++) {
                String l = (String) availableLang.get(i);
                // Comparison is case-sensitive against the lower-cased argument: "EN" becomes "en"
                // and matches a list entry "en", but not "En".
                if (l.equals(lang)) {
                    // The session language changes only on a match, followed by 200.
                    session.setLanguage(lang);
                    response = Response.create(session, requestLine, context, 200, "LANG", null);
                    session.ioSession.write(response);
                    session.lastReply=response;
                    return;
                }
            }
        }
        // Reached when the list is null, empty or holds no match: 504 is sent and this method
        // leaves the language as it was.
        response = Response.create(session, requestLine, context, 504, "LANG", null);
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

        // send all HELP statements
        Response response = Response.create(session, requestLine, context, 200, "SITE.HELP", null);
        // Any argument is ignored; the reply is always 200 with the SITE.HELP message.
        session.ioSession.write(response);
        session.lastReply=response;
    }
    
    /**
     * MODE command
     * 
     * Handles transfer mode.
     */
    
    private void executeMODE(Session session, Request context, FtpRequestLine requestLine) throws IOException, FtpException {
        session.resetState();

        // With no argument, 501 is sent before the first character is read.
        if (!requestLine.hasArgument()) {
            Response response = Response.create(session, requestLine, context, 501, "MODE", null);
            session.ioSession.write(response);
            session.lastReply=response;
            return;
        }

        // set transfer mode
        char mode = ((String) requestLine.argument).charAt(0);
        // Only the first character counts, in any case: "s" or "Stream" select S and compression
        // off, "z" selects Z and compression on, and any other letter gets 504 with settings
        // untouched.
        mode = Character.toUpperCase(mode);
        if (mode == 'S') {
            session.getTransferSettings().setCompressed(false);
            // The chosen mode letter is passed as the argument of the 200 reply.
            Response response = Response.create(session, requestLine, context, 200, "MODE", "S");
            session.ioSession.write(response);
            session.lastReply=response;
        } else if (mode == 'Z') {
            session.getTransferSettings().setCompressed(true);
            Response response = Response.create(session, requestLine, context, 200, "MODE", "Z");
            session.ioSession.write(response);
            session.lastReply=response;
        } else {
            Response response = Response.create(session, requestLine, context, 504, "MODE", null);
            session.ioSession.write(response);
            session.lastReply=response;
        }
    }


}
