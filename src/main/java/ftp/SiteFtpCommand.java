package ftp;

import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.command.Command;
import org.apache.ftpserver.command.AbstractCommand;
import app.info.AppInfoUtils;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.impl.LocalizedFtpReply;
import org.apache.ftpserver.impl.FtpIoSession;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <strong>Internal class, do not use directly.</strong>
 *
 * SITE command that dispatches to the matching SITE sub-command
 *
 */
public class SiteFtpCommand extends AbstractCommand {

    /**
     * Exceptions from SITE sub-commands are logged here as warnings.
     */
    private final Logger logger = LoggerFactory.getLogger(SiteFtpCommand.class);

    /**
     * Execute a FTP SITE statement. The arguments will be parsed until a space is encountered.
     * The data between the begin of the argument and the space will be considered as the command
     * which will be resolved using the command factory.
     */
    @Override
    public void execute( final FtpIoSession session, final FtpServerContext context, final FtpRequest requestLine )
        throws IOException, FtpException {

        // strip away the arguments and convert to upper case
        String argument = requestLine.getArgument();
        // Only the first word names the sub-command, upper-cased, e.g. "stat -a" gives "STAT".
        // With a leading space the sub-command is an empty string.
        if( argument != null ) {
            final int spaceIndex = argument.indexOf(' ');
            if( spaceIndex != -1 ) {
                argument = argument.substring(0, spaceIndex);
            }

            argument = argument.toUpperCase();
        }

        // no sub-command given
        if( argument == null ) {
            session.resetState();

            final LocalizedFtpReply response = LocalizedFtpReply.translate(session, requestLine, context, 200, "SITE", null);
            session.write(response);
        } else {
            // The sub-command is looked up under a key built from the "SITE_" prefix and the
            // sub-command.
            final String siteCommand = AppInfoUtils.concatTwo("SITE_", argument);

            // Let's resolve the command using the appropriate factory
            final Command handler = context.getCommandFactory().getCommand(siteCommand);
            // Only the sub-command's execution and the 502 reply are guarded; a failure in the
            // lookup above reaches the caller.
            try {
                // Site command is known, then execute
                if( handler != null ) {
                    // The sub-command receives the whole request line so it can parse its own
                    // arguments, and it is left to reset the session state itself.
                    handler.execute(session, context, requestLine);
                }

                // Otherwise reject the request
                else {
                    session.resetState();

                    // An unknown sub-command gets 502, with the upper-cased sub-command name as
                    // the reply argument.
                    final LocalizedFtpReply response = LocalizedFtpReply.translate(session, requestLine, context, 502, "SITE", argument);
                    session.write(response);
                }
            }
            catch( final Exception exception ) {
                // Any exception from the sub-command becomes a 500 reply after the session state
                // is reset, so the client always gets an answer.
                logger.warn("SITE.execute()", exception);
                session.resetState();

                final LocalizedFtpReply response = LocalizedFtpReply.translate(session, requestLine, context, 500, "SITE", null);
                session.write(response);
            }
        }
    }
}
