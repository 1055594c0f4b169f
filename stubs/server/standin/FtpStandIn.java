/*
 * The FTP stand-in: Apache FtpServer (served) on 127.0.0.1 ports 21 and 2121 over the stand-in folder's
 * "ftp" subfolder, with one user who may write, and explicit TLS (FTPES) with the stand-in key.
 */
package standin;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpStandIn {

    public static final String USER = "ftpuser";
    public static final String PASSWORD = "ftppass";
    public static final int OTHER_PORT = 2121;

    public static void start(File home) throws Exception {
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(new File(System.getProperty("javax.net.ssl.trustStore", "stubs/server/standin.p12")));
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword("standin");
        SslConfiguration sslConfiguration = ssl.createSslConfiguration();
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setSslConfiguration(sslConfiguration);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        listener.setSslConfiguration(sslConfiguration);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        FtpServerFactory server = new FtpServerFactory();
        server.addListener("default", listener.createListener());
        listener.setPort(OTHER_PORT);
        server.addListener("other", listener.createListener());
        server.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        server.getUserManager().save(user);
        server.createServer().start();
    }
}
