package com.velvonor.file.explorer.server;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

import ftp.SiteFtpCommand;

/**
 * The FTP server of "transfer to PC" (Apache FtpServer, with the app's own SITE command):
 * anonymous users may read and write the served folder.
 */
public class TransferFtpServer {
    public FtpServer server;
    public Listener listener;

    /** Starts serving rootDir on host and port (0: any free port); the port it listens on. */
    public synchronized int start(String host, int port, File rootDir) throws FtpException {
        stop();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress(host);
        listenerFactory.setPort(port);
        listener = listenerFactory.createListener();

        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(rootDir.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user);

        CommandFactoryFactory commands = new CommandFactoryFactory();
        // The app's own SITE: a sub-command it does not know gets 502.
        commands.addCommand("SITE", new SiteFtpCommand());
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener);
        factory.setUserManager(users);
        factory.setCommandFactory(commands.createCommandFactory());
        server = factory.createServer();
        server.start();
        return listener.getPort();
    }

    public synchronized boolean isRunning() {
        return server != null && !server.isStopped();
    }

    public synchronized int getPort() {
        return listener != null ? listener.getPort() : -1;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
            listener = null;
        }
    }
}
