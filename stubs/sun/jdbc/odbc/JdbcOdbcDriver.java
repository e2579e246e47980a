/*
 * Stand-in for the JDK's JDBC-ODBC bridge (gone since Java 8) and the ODBC data sources
 * the Access pages name: jdbc:odbc:<DSN> opens the Access file <DSN>.accdb through
 * UCanAccess, in the directory set by the system property odbc.dir (default target/odbc).
 * A missing file is created and given the schema db/access/<DSN>.sql. The Jet date
 * literal #yyyy/MM/dd#, which UCanAccess does not read, is handed on as #yyyy-MM-dd#.
 */
package sun.jdbc.odbc;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import net.ucanaccess.jdbc.UcanaccessDriver;

public class JdbcOdbcDriver implements java.sql.Driver
{
  private static final String PREFIX = "jdbc:odbc:";

  static {
    try {
      DriverManager.registerDriver(new JdbcOdbcDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public boolean acceptsURL(String url)
  {
    return url.startsWith(PREFIX);
  }

  public synchronized Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    String dsn = url.substring(PREFIX.length());
    Path file = Path.of(System.getProperty("odbc.dir", "target/odbc"), dsn + ".accdb").toAbsolutePath();
    String access = "jdbc:ucanaccess://" + file;
    if (!Files.exists(file)) {
      try {
        String schema = Files.readString(Path.of("db/access", dsn + ".sql"));
        Files.createDirectories(file.getParent());
        try (Connection conn = new UcanaccessDriver().connect(access + ";newDatabaseVersion=V2010", new Properties());
             Statement stmt = conn.createStatement()) {
          for (String sql : schema.split(";"))
            if (!sql.isBlank())
              stmt.execute(sql);
        }
      } catch (IOException e) {
        throw new SQLException(e);
      }
    }
    Connection conn = new UcanaccessDriver().connect(access, new Properties());
    return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
      (proxy, method, args) -> {
        if (method.getName().equals("prepareStatement"))
          args[0] = ((String) args[0]).replaceAll("#(\\d+)/(\\d+)/(\\d+)#", "#$1-$2-$3#");
        try {
          return method.invoke(conn, args);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
      });
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
