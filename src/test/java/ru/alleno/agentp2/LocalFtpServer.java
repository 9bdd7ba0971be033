package ru.alleno.agentp2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** A local FTP server (Apache FtpServer) on 127.0.0.1 with one user whose home is a given folder. */
public class LocalFtpServer {
	public static final String USER = "agent";
	public static final String PASSWORD = "secret";

	private final FtpServer server;
	private final int port;

	public LocalFtpServer(File home, Ftplet ftplet) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.getAbsolutePath());
		List<Authority> auth = new ArrayList<Authority>();
		auth.add(new WritePermission());
		user.setAuthorities(auth);
		users.save(user);
		factory.setUserManager(users);
		if (ftplet != null) {
			Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
			ftplets.put("test", ftplet);
			factory.setFtplets(ftplets);
		}
		server = factory.createServer();
		server.start();
		port = factory.getListener("default").getPort();
	}

	public int port() {
		return port;
	}

	public void stop() {
		server.stop();
	}
}
