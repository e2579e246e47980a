/*
 * Serves a registration page. It always writes the page header. When the form's Register button
 * was submitted, it looks up the username in the users table through an ODBC data source. If the
 * name is free, it inserts the user with a random six-digit password, shows that password and
 * mails it to the given address. Status or error text is printed between the two fixed HTML
 * fragments, so it appears in red above the form that the second fragment renders. The other
 * methods track the source page as a dependency so the container can tell when the page must be
 * reloaded.
 */
package _jsp._login._access;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _register__jsp extends com.caucho.jsp.JavaPage
{
  /**
   * Set by destroy, so that _caucho_isModified reports the page as modified from then on.
   */
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_line_map;
  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
    throws java.io.IOException, ServletException
  {
    HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    com.caucho.jsp.PageContextImpl pageContext =
      com.caucho.jsp.QJspFactory.allocatePageContext(
        this, application, request,
        response, null, session, 8192, true);

    JspWriter out = pageContext.getOut();
    Object page = this;
    getServletConfig();
    response.setContentType( "text/html; charset=MS950" );
    // This must run before any getParameter call, because the request encoding only affects
    // parameters read after it. The username and email are then decoded as MS950, matching the
    // response charset.
    request.setCharacterEncoding( "ms950" );

    try {


      // The header fragment leaves a red font element open, so every message printed below lands
      // inside it.
      out.write(_jsp_string0, 0, _jsp_string0.length);

  /** 輸入資料到access資料庫
  */
  String driver="sun.jdbc.odbc.JdbcOdbcDriver";
  String url="jdbc:odbc:login_db";

  /** 在輸入資料後, 產生亂數, 儲存至資料表, 並將密碼透過mail方法主動寄至使用者的電子郵件地址
  */
  if(request.getParameter("Register")!=null){
    String username=request.getParameter("Username");
    String email=request.getParameter("Email");
    Connection conn=null;
    try {
      Class.forName(driver);
      conn=DriverManager.getConnection(url);
      /**
      * 檢查是否有資料庫中是否有重複的username
      * 有--列印提示,所有資料視同無效
      * 沒有--註冊成功,密碼以email透漏
      */
      PreparedStatement stmt=conn.prepareStatement(
      "SELECT * FROM users "+
      "WHERE username=?");
      stmt.setString(1,username);
      ResultSet rs=stmt.executeQuery();
      //若沒有重複的username存在
      if(!rs.next()){
        // In strict mode the constructor rejects a malformed address with AddressException before
        // the INSERT, so no row is written. That exception is not an SQLException, so it passes
        // the inner catch and reaches handlePageException.
        InternetAddress to=new InternetAddress(email,true); // 不合格的地址不註冊
        // 建立密碼
        long pw_tmp=(long)(new java.security.SecureRandom().nextDouble()*888888+100000);
        PreparedStatement insert=conn.prepareStatement(
        "INSERT INTO users"+
        "(username,password,email)"+
        " VALUES(?,?,?)");
        insert.setString(1,username);
        insert.setString(2,String.valueOf(pw_tmp));
        insert.setString(3,email);
        // The row is written before the mail is built, so if sending fails the user stays
        // registered and the password has already been shown on the page.
        insert.executeUpdate();
        insert.close();
        out.print("使用者註冊成功!<br>");
        out.print("密碼: "+pw_tmp+"<br>");
        /** 使用mail package寄送密碼
        * mail的注意事項--session的取得需另花心思
        */
        String line1="使用者名稱: "+username+"\r\n";
        String line2="密碼: "+pw_tmp+"\r\n";
        //設定mail的內容
        String messageTxt=line1+line2;
        // 建立mail設定
        Properties props = new Properties();
        //設定mail host
        props.put("mail.host", "ms2.hinet.net");
        //告訴properties物件用smtp協定傳送信件
        props.put("mail.transport.protocol", "smtp");
        // 在執行此類mail方法,必須先建立session物件
        Session mailSession=Session.getInstance(props,null);
        // Set the FROM and TO fields
        MimeMessage message=new MimeMessage(mailSession);
        message.setFrom(new InternetAddress("sender@mail.example"));
        message.addRecipient(
          Message.RecipientType.TO,
          to);
        message.setSubject(
          "網站註冊成功 -- 密碼通知");
        message.setText(messageTxt);
        // Sends synchronously over SMTP to the host set in props. A MessagingException skips the
        // success line and reaches handlePageException.
        Transport.send(message);
        out.print("寄送密碼通知到: "+email+" 成功..<br>");
      }// if(!rs.next())
      else {
        out.print("使用者名稱已經存在!<br>");
      }
      stmt.close();
      conn.close();
    }
    catch (SQLException err){
      // Only SQL errors are printed inline, as the exception text inside the red message area.
      out.print(err);
    }
    finally { try { if (conn != null) conn.close(); } catch (SQLException e) {} }
  }

      out.write(_jsp_string1, 0, _jsp_string1.length);
    } catch (Throwable e) {
      pageContext.handlePageException(e);
    } finally {
      // Returns the page context on every path, whether output finished or handlePageException
      // ran.
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }

  /**
   * These dependencies are checked by _caucho_isModified. init adds the source page, and
   * _caucho_addDepend adds others after passing them to the superclass.
   */
  private java.util.ArrayList _caucho_depends = new java.util.ArrayList();

  public java.util.ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  public void _caucho_addDepend(com.caucho.make.PersistentDependency depend)
  {
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  /**
   * Reports the page stale if it was destroyed, if the runtime version id differs from the
   * constant below, or if any recorded dependency changed; the first match returns true.
   */
  public boolean _caucho_isModified()
  {
    if (_caucho_isDead)
      return true;

    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;

    for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
      com.caucho.make.Dependency depend;
      depend = (com.caucho.make.Dependency) _caucho_depends.get(i);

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

  public void destroy()
  {
      _caucho_isDead = true;
      super.destroy();
  }

  public void init(com.caucho.java.LineMap lineMap,
                   com.caucho.vfs.Path appDir)
    throws ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath srcMergePath = new com.caucho.vfs.MergePath();
    srcMergePath.addMergePath(appDir);
    srcMergePath.addMergePath(resinHome);
    srcMergePath.addClassPath(((com.caucho.loader.DynamicClassLoader) getClass().getClassLoader()).getResourcePathSpecificFirst());

    _caucho_line_map = new com.caucho.java.LineMap("_register__jsp.java", "foo");
    // Records how lines of register.jsp correspond to lines of this class, for error reporting.
    _caucho_line_map.add("/login/access/register.jsp", 13, 34);
    com.caucho.vfs.Depend depend;
    // Registers register.jsp as a dependency, so _caucho_isModified notices when that page
    // changes.
    depend = new com.caucho.vfs.Depend(appDir.lookup("login/access/register.jsp"), "jTZ9p7p5t4uatSbjxakK5w==", false);
    _caucho_depends.add(depend);
  }


  private static final char []_jsp_string0;
  private static final char []_jsp_string1;
  static {
    _jsp_string0 = "<!-- \u00b5{\u00a6\u00a1\u00bdd\u00a8\u00d2\u00a1Gregister.jsp -->\r\n\r\n\r\n\r\n\r\n<html>\r\n<head><title>register.jsp</title></head>\r\n<body bgcolor=\"#99FFBB\">\r\n<center>\r\n<h2>輸入資料註冊網站-Access</h2><hr>\r\n<small><font color=\"red\">\r\n".toCharArray();
    _jsp_string1 = "\r\n</font></small></center>\r\n<form action=\"register.jsp\" method=\"POST\">\r\n<table align=center bgcolor=\"#FFCC99\">\r\n  <tr><td>登入名稱: </td>\r\n    <td><input type=\"TEXT\" name=\"Username\" \r\n               size=\"15\" maxlength=\"10\"></td></tr>\r\n  <tr><td>電子郵件地址: </td>\r\n    <td><input type=\"TEXT\" name=\"Email\"\r\n               size=\"20\" maxlength=\"30\"></td></tr>\r\n  <tr><td colspan=\"2\" align=\"center\">\r\n    <small>密碼將使用電子郵件寄出</small>\r\n    <a href=\"login.jsp\">登入網站</a></td></tr>\r\n  <tr><td colspan=\"2\" align=\"center\">\r\n    <input type=\"SUBMIT\" name=\"Register\" value=\"註冊\"></td></tr>\r\n</form>\r\n</body>\r\n</html>".toCharArray();
  }
}
