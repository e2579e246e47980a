/*
 * Serves a registration page. It writes the page head, and when the request carries a Register
 * parameter it looks up the given user name in the MySQL users table. If the name is free, it
 * inserts a row with a random six-digit password, shows that password on the page and mails it to
 * the given address, then writes the form tail. The form in the tail posts Username, Email and
 * Register back to this same page. _caucho_isModified reports the page stale once destroy has run
 * or when a recorded dependency changes.
 */
package _jsp._login._mysql;

import com.caucho.jsp.JavaPage;
import com.caucho.make.Dependency;
import com.caucho.make.PersistentDependency;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _register__jsp extends JavaPage
{
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_line_map;
  /**
   * Each request gets a pooled page context whose 8192-char buffered writer carries all output;
   * the context is handed back in the outer finally even when a Throwable is routed to
   * handlePageException.
   */
  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
    throws java.io.IOException, ServletException
  {
    HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();

    final com.caucho.jsp.PageContextImpl pageContext =
      com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request,
                                                     response, null, session,
                                                     8192, true);

    JspWriter out = pageContext.getOut();
    final ServletConfig config = getServletConfig();
    final Servlet page = this;


    response.setContentType("text/html; charset=MS950");
    // The request charset is set before any parameter is read, so the Chinese form fields decode
    // with the same MS950 charset the page is served in.
    request.setCharacterEncoding("ms950");

    try {
      out.write(htmlHead, 0, htmlHead.length);

    Connection connection = null;
    PreparedStatement statement = null;
    String classForName = "com.mysql.jdbc.Driver";
    // The database password comes from the mysql.password system property; if it is unset, string
    // concatenation puts the text null into the URL.
    String dbURL = "jdbc:mysql://localhost:3306/login?user=root&password="+System.getProperty("mysql.password")+"&useUnicode=true&characterEncoding=MS950";
    // Only a submit of the form's Register button starts registration; a request without it just
    // shows the empty form.
    if ( request.getParameter("Register") != null )
    {
       request.setCharacterEncoding("MS950");
       String userName = request.getParameter("Username");
       String email = request.getParameter("Email");
       try 
       {
          Class.forName(classForName);
          connection = DriverManager.getConnection(dbURL);
          // 檢查是否有相同的使用者名稱存在
          String SQLcommand = "SELECT * FROM users " +
                    "WHERE username=?"; // SQL 指令
          statement = connection.prepareStatement(SQLcommand);
          statement.setString(1, userName);
          ResultSet resultSet = statement.executeQuery();
          if ( !resultSet.next() )  // 不存在
          {
             // A malformed address makes this constructor throw before any insert. Since that is
             // not an SQLException, it goes to the outer catch and handlePageException instead of
             // being printed here.
             InternetAddress to = new InternetAddress(email, true); // 不合格的地址不註冊
             // nextInt(888888) yields 0 to 888887, so the password ranges from 100000 to 988887
             // and always has six digits; a draw of 23456 gives 123456.
             long pswd = new SecureRandom().nextInt(888888) + 100000;
             PreparedStatement insert = connection.prepareStatement("INSERT INTO users(username,password,email)"
                                      +" VALUES(?,?,?)");
             insert.setString(1, userName);
             insert.setString(2, String.valueOf(pswd));
             insert.setString(3, email);
             // The row is stored before the mail is sent, so a failure in Transport.send leaves
             // the user registered with the password already printed.
             insert.executeUpdate();
             insert.close();
             out.print("使用者註冊成功!<br>");
             out.print("密碼: " + pswd + "<br>");
             String line1 = "使用者名稱: " + userName + "\r\n";
             // The plain-text body has two CRLF-terminated lines, the user name line followed by
             // the password line.
             String messageTxt = line1 + "密碼: " + pswd + "\r\n";
             Properties props = new Properties();
             // Mail goes through a fixed SMTP host with no authenticator, as the null passed to
             // Session.getInstance shows.
             props.put("mail.host", "ms2.hinet.net");
             props.put("mail.transport.protocol","smtp");
         
             // 寄信 
             Session mailSession = Session.getInstance(props,null);
             MimeMessage msg = new MimeMessage(mailSession);
             msg.setFrom(new InternetAddress("webmaster@mail.example"));
             msg.addRecipient(Message.RecipientType.TO, to);
             msg.setSubject("網站註冊成功 -- 密碼通知");
             msg.setText(messageTxt);
             Transport.send(msg);
             // The address is escaped because it is echoed into HTML; an input of <x> appears as
             // &lt;x&gt;.
             out.print("寄送密碼通知到: " + escapeHtml(email) + " 成功..<br>");
          }
          else
             out.print("使用者名稱已經存在!<br>");
           statement.close();
           connection.close();
       }
       catch (SQLException ex) 
       {
          // A database error prints the exception text into the message block, and the form tail
          // is still written after it.
          out.print(ex);
       }
       finally { try { if (connection != null) connection.close(); } catch (SQLException e) {} }
    }
 
      out.write(htmlTail, 0, htmlTail.length);
    }
    catch (Throwable e) {
      pageContext.handlePageException(e);
    }
    finally {
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }

  /**
   * Replaces the five characters & < > " ' with their entities so text can sit in element content
   * or a quoted attribute. A null input returns null, and a<b&'c becomes a&lt;b&amp;&#39;c.
   */
  private static String escapeHtml(String s)
  {
    if (s == null)
      return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Dependencies whose change makes the page stale; init adds the JSP source and _caucho_addDepend
   * adds any others, also passing them to the superclass.
   */
  private ArrayList _caucho_depends = new ArrayList();

  public ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  @Override
  public void _caucho_addDepend(PersistentDependency depend)
  {
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  /**
   * Returns true once destroy has run, when the server version id differs from the fixed constant,
   * or when any recorded dependency has changed. Dependencies are scanned from last added to
   * first, and the scan stops at the first change.
   */
  public boolean _caucho_isModified()
  {
    if (_caucho_isDead)
      return true;

    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;

    
    for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
      Dependency depend;
      depend = (Dependency) _caucho_depends.get(i);

      if (depend.isModified())
        return true;
    }

    return false;
  }

  public long _caucho_lastModified()
  {
    return 0;
  }

  public com.caucho.java.LineMap _caucho_getLineMap()
  {
    return _caucho_line_map;
  }

  @Override
  public void destroy()
  {
    _caucho_isDead = true;
    super.destroy();
  }

  /**
   * Records the mapping for register.jsp in the line map that _caucho_getLineMap returns, and adds
   * the JSP source to the list that _caucho_isModified scans.
   */
  public void init(com.caucho.java.LineMap lineMap,
                   com.caucho.vfs.Path appDir)
    throws javax.servlet.ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    com.caucho.loader.DynamicClassLoader loader;
    loader = (com.caucho.loader.DynamicClassLoader) getClass().getClassLoader();
    mergePath.addClassPath(loader.getResourcePathSpecificFirst());
    
    _caucho_line_map = new com.caucho.java.LineMap("_register__jsp.java", "foo");
    _caucho_line_map.add("/login/MySQL/register.jsp", 13, 34);
    com.caucho.vfs.Path sourcePath = appDir.lookup("login/MySQL/register.jsp");
    com.caucho.vfs.Depend depend = new com.caucho.vfs.Depend(sourcePath, "fYjBiwDLG9bad1c2AyJtjg==", false);
    _caucho_depends.add(depend);
  }

  /**
   * Markup written before any result message; it opens a red small-font block inside the centred
   * body, so every message printed by _jspService lands there until htmlTail closes it.
   */
  private final static char []htmlHead =
"<!-- \u00b5{\u00a6\u00a1\u00bdd\u00a8\u00d2\u00a1Gregister.jsp -->\r\n\r\n\r\n\r\n\r\n<html>\r\n<head><title>register.jsp</title></head>\r\n<body bgcolor=\"#99FFBB\">\r\n<center>\r\n<h2>輸入使用者名稱和電子郵件地址註冊網站</h2><hr>\r\n<small><font color=\"red\">\r\n".toCharArray();
  /**
   * Closes the message block and renders the registration form; the field names Username and Email
   * and the submit name Register are exactly the parameter names _jspService reads.
   */
  private final static char []htmlTail =
"\r\n</font></small></center>\r\n<form action=\"register.jsp\" method=\"POST\">\r\n<table align=center bgcolor=\"#FFCC99\">\r\n  <tr><td>登入名稱: </td>\r\n    <td><input type=\"TEXT\" name=\"Username\" \r\n               size=\"15\" maxlength=\"10\"></td></tr>\r\n  <tr><td>電子郵件地址: </td>\r\n    <td><input type=\"TEXT\" name=\"Email\"\r\n               size=\"20\" maxlength=\"30\"></td></tr>\r\n  <tr><td colspan=\"2\" align=\"center\">\r\n    <small>密碼將使用電子郵件寄出</small>\r\n    <a href=\"login.jsp\">登入網站</a></td></tr>\r\n  <tr><td colspan=\"2\" align=\"center\">\r\n    <input type=\"SUBMIT\" name=\"Register\" value=\"註冊\"></td></tr>\r\n</form>\r\n</body>\r\n</html>".toCharArray();
}
