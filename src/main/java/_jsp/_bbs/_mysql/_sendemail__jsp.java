/*
 * Sends a reply email from the To, From, Topic and Body request parameters, but only if the To
 * address is stored in the email column of at least one row of the bbs table. It writes the page
 * header, looks up the address with a prepared query, and on no match prints an escaped failure
 * line and the footer, then returns. Otherwise it builds a MimeMessage on a JavaMail session over
 * SMTP, sends it, and prints a success line and the footer. Any exception reaches
 * handlePageException, and the page context is always freed.
 */
package _jsp._bbs._mysql;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * JSP寄送回應郵件範例.
 */
public class _sendemail__jsp extends com.caucho.jsp.JavaPage
{

    /**
   * 將HTML特殊字元轉為實體
   */
    String escapeHtml(String str)
    {
        if(str==null)
          return null;
        // "&" goes first so that entities produced by the later replacements are not escaped
        // twice; a null input is returned as null.
        return str.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
                  .replace("\"","&quot;").replace("'","&#39;");
    }

    /**
     * Writes the header before any database or mail work, so a later failure comes after output
     * has already been buffered.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
    {
      javax.servlet.http.HttpSession session = request.getSession(true);
      com.caucho.server.webapp.Application application = _caucho_getApplication();
      com.caucho.jsp.PageContextImpl pageContext = com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
      javax.servlet.jsp.JspWriter out = pageContext.getOut();
      javax.servlet.ServletConfig config = getServletConfig();
      _sendemail__jsp page = this;
      response.setContentType("text/html; charset=MS950");
      request.setCharacterEncoding("ms950");
      try {
          out.write(_jsp_string0, 0, _jsp_string0.length);
          String toEMail=request.getParameter("To");
          String fromEMail=request.getParameter("From");
          String Topic=request.getParameter("Topic");
          String Body=request.getParameter("Body");
          // 只寄給BBS文章中存有的郵件地址
          boolean known=false;
          java.sql.Connection con=null;
          try {
            Class.forName("com.mysql.jdbc.Driver");
            con=java.sql.DriverManager.getConnection("jdbc:mysql://localhost:3306/bbs?user=root"+
                "&password="+System.getProperty("mysql.password")+"&useUnicode=true&characterEncoding=MS950");
            java.sql.PreparedStatement stmt=con.prepareStatement("SELECT id FROM bbs WHERE email=?");
            stmt.setString(1, toEMail);
            // next() is true as soon as one row exists, so a single matching post is enough to
            // allow sending.
            known=stmt.executeQuery().next();
          } finally { if(con!=null) con.close(); }
          // The footer is written before returning so the failure page still closes its HTML; the
          // outer finally still frees the page context.
          if(!known) { out.print("寄送郵件失敗: "+escapeHtml(toEMail)+" 不是BBS文章張貼者的郵件地址<br>"); out.write(_jsp_string1, 0, _jsp_string1.length); return; }
          Properties props = new Properties();
          // Fixed SMTP host and protocol used by Transport.send; the request cannot change them.
          props.put("mail.host","ms2.hinet.net");
          props.put("mail.transport.protocol","smtp");

          // No authenticator is given, so the session connects to the host without credentials.
          Session mailSession=Session.getInstance(props,null);

          MimeMessage message = new MimeMessage(mailSession);
          // Both addresses come straight from the request, and InternetAddress throws
          // AddressException on one it cannot parse.
          message.setFrom( new InternetAddress(fromEMail));
          message.addRecipient(Message.RecipientType.TO,new InternetAddress(toEMail));
          message.setSubject(Topic);
          message.setText(Body);

          // Connects, sends and closes in one call. A MessagingException skips the success line
          // and goes to handlePageException.
          Transport.send(message);
          out.print("已經寄送郵件到: "+escapeHtml(toEMail)+" 成功..<br>");
          out.write(_jsp_string1, 0, _jsp_string1.length);
          return;
        } catch (Throwable e) {
          pageContext.handlePageException(e);
        } finally {
          com.caucho.jsp.QJspFactory.freePageContext(pageContext);
        }
    }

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

  private boolean _caucho_isDead;

  public boolean _caucho_isModified()
  {
    if (_caucho_isDead)
      return true;
    // A container version id other than the compiled-in constant makes the page count as modified.
    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;
    // Returns true at the first changed dependency, and false only when none has changed.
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
    // Always 0; _caucho_isModified is what detects changes.
    return 0;
  }

  private com.caucho.java.LineMap _caucho_line_map;

  public com.caucho.java.LineMap _caucho_getLineMap()
  {
    return _caucho_line_map;
  }

  public void destroy()
  {
      // Once destroyed, _caucho_isModified always returns true.
      _caucho_isDead = true;
      super.destroy();
  }

  public void init(com.caucho.java.LineMap lineMap, com.caucho.vfs.Path appDir)
    throws ServletException
  {
     com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
     com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
     mergePath.addMergePath(appDir);
     mergePath.addMergePath(resinHome);
     com.caucho.loader.DynamicClassLoader loader;
     loader = (com.caucho.loader.DynamicClassLoader) getClass().getClassLoader();
     mergePath.addClassPath(loader.getResourcePathSpecificFirst());
     _caucho_line_map = new com.caucho.java.LineMap("_sendemail__jsp.java", "foo");
    // Maps the generated service code back to lines of /bbs/mysql/sendemail.jsp.
    _caucho_line_map.add("/bbs/mysql/sendemail.jsp", 12, 33);
    com.caucho.vfs.Depend depend;
    // Registers sendemail.jsp as a dependency checked by _caucho_isModified.
    depend = new com.caucho.vfs.Depend(appDir.lookup("bbs/mysql/sendemail.jsp"), "5ehB0v/iQGYk3ZjzYEohLg==", false);
    _caucho_depends.add(depend);
  }

    /**
     * _jsp_string1 is the footer, written in both the failure and the success branch; _jsp_string0
     * is the header, written first.
     */
    private static final char []_jsp_string1;
    private static final char []_jsp_string0;
    static {
        _jsp_string1 = "\r\n</font><hr>\r\n| <a href=\"bbs.jsp\">BBS電子佈告欄</a> |\r\n| <a href=\"post.jsp?Type=new\">張貼新文章</a> | </center>\r\n</body>\r\n</html>\r\n".toCharArray();
        _jsp_string0 = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gsendemail.jsp -->\r\n\r\n\r\n\r\n\r\n<html>\r\n<head><title>sendemail.jsp</title></head>\r\n<body bgcolor=\"#009999\" text=\"white\"\r\n      link=\"#FFFF00\" vlink=\"#FFFF00\">\r\n<center><h2>寄送回應郵件-MySQL</font></h2><hr>\r\n<font color=\"pink\">\r\n".toCharArray();
    }
}
