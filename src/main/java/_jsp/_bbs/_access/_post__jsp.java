/*
 * Shows a form for posting a new article or a reply, and stores a submitted form as a new row in
 * the bbs table. A request carrying only Type pre-fills the hidden Reference field with -1 for a
 * new article or with the parent's Id for a reply, and pre-fills the topic with a Re: prefix. A
 * request carrying Post reads the form fields, turns line breaks in the message into <br> through
 * n2br, inserts the row with today's date and reports success. The form is then rendered again
 * with the submitted reference and topic.
 */
package _jsp._bbs._access;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

public class _post__jsp extends com.caucho.jsp.JavaPage
{
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_line_map;
// /bbs/Access/post.jsp:6



private static String escapeHtml(String s) {
  // Null passes through as null. Otherwise the five HTML-special characters become entity
  // references, so that the reference and topic can sit inside the form's quoted value attributes.
  if (s == null)
    return null;
  StringBuilder sb = new StringBuilder(s.length());
  for (int i = 0; i < s.length(); i++) {
    char c = s.charAt(i);
    switch (c) {
    case '<': sb.append("&lt;"); break;
    case '>': sb.append("&gt;"); break;
    case '&': sb.append("&amp;"); break;
    case '"': sb.append("&quot;"); break;
    case '\'': sb.append("&#39;"); break;
    default: sb.append(c);
    }
  }
  return sb.toString();
}

// To Convert "\n" to <BR> tag
String n2br (String s){
  // Appends <br> after every piece split off at a newline, including the last one, so a\nb becomes
  // a<br>b<br>. String.split drops trailing empty pieces, so a\n\n gives a<br>, while an empty
  // string gives just <br>. A \r before each \n stays in the text, and a null argument throws
  // NullPointerException.
  String[] temp = s.split("\n");
  String returnTemp = "";
  for (int i = 0; i < temp.length; i++)
    {
    returnTemp = returnTemp + temp[i] + "<br>";
  }
  return returnTemp;
}

  public void _jspService(javax.servlet.http.HttpServletRequest request,
                          javax.servlet.http.HttpServletResponse response)
    throws java.io.IOException, javax.servlet.ServletException
  {
    javax.servlet.http.HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    com.caucho.jsp.PageContextImpl pageContext = com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    getServletConfig();
    _post__jsp page = this;

    response.setContentType("text/html; charset=MS950");

    request.setCharacterEncoding("ms950");

    try {
      out.write(_jsp_string0, 0, _jsp_string0.length);
      String EmailAddress = "";
      String MessageTopic = "";
      String ReferenceNo  = "";
      // Without Type, all three values stay empty and the form renders with a blank reference and
      // topic. When Type is not new and Id is missing, ReferenceNo is null and the hidden field is
      // written as the text null.
      if( request.getParameter("Type") != null )
        {
        String Type = request.getParameter("Type");
        if(request.getParameter("Topic") != null )
           MessageTopic = "Re:" + request.getParameter("Topic");
        if( Type.equals("new") ) ReferenceNo = "-1";
        else ReferenceNo = request.getParameter("Id");           
      }
      
      // Connection Variable Declaration 
      Connection conn = null;
      PreparedStatement stmt = null;

      String connectionURL = "jdbc:odbc:bbs_db";

      // The Post branch takes every value from the submitted form, so the hidden Reference field
      // carries the -1 or the parent id that the earlier Type request chose.
      if( request.getParameter("Post") != null )
        {
        String Name      = request.getParameter("Name");
        String Email     = request.getParameter("Email");
        MessageTopic = request.getParameter("Topic");
        // A missing Message parameter makes n2br throw, which skips the insert and goes to the
        // outer catch.
        String Message   = n2br(request.getParameter("Message"));
        ReferenceNo = request.getParameter("Reference");         

        java.util.Date today = new java.util.Date();

        SimpleDateFormat dateFormatter =
          new SimpleDateFormat("yyyy/MM/dd");	

        String sDate = dateFormatter.format( today );

        String PostNewSQL = "INSERT INTO bbs (reference, postdate, name," +
                            "email, topic, message) VALUES (?, ";

        // The date is placed into the SQL text as yyyy/MM/dd between # marks, a date literal form,
        // instead of being bound as a parameter. Only the five ? placeholders are bound.
        sDate = "#" + sDate + "#,";

        PostNewSQL = PostNewSQL + sDate + "?, ?, ?, ? )";

        try
        {
          String classname = "sun.jdbc.odbc.JdbcOdbcDriver";

          // load the class
          Class.forName(classname);

          // Connect with the database
          conn = DriverManager.getConnection(connectionURL);

          // Create a statement
          stmt = conn.prepareStatement(PostNewSQL);
          // The bind order follows the column list: reference, then name, email, topic and
          // message, with the post date already fixed in the SQL text.
          stmt.setString(1, ReferenceNo);
          stmt.setString(2, Name);
          stmt.setString(3, Email);
          stmt.setString(4, MessageTopic);
          stmt.setString(5, Message);
          stmt.executeUpdate();

          // The success notice is printed only after executeUpdate returns, and the name is
          // escaped because it comes straight from the form.
          out.print( "使用者:[" + escapeHtml(Name) + "]張貼BBS文章成功!<br>" );
           
          // cleanup connection related objects
          stmt.close();
          conn.close();

        } 
        catch (SQLException ex)
        {
          // A failed insert prints the exception's text instead of the success notice, and the
          // form below is still rendered.
          out.print( ex );
        }
        finally { try { if (conn != null) conn.close(); } catch (SQLException e) {} }
      }

      // The form is written on every request, both after an insert and on the first visit. The
      // reference and topic are escaped because they land inside value attributes.
      out.write(_jsp_string1, 0, _jsp_string1.length);
      out.print(  escapeHtml(ReferenceNo) );
      out.write(_jsp_string2, 0, _jsp_string2.length);
      out.print(  escapeHtml(MessageTopic) );
      out.write(_jsp_string3, 0, _jsp_string3.length);
    } catch (Throwable e) {
      pageContext.handlePageException(e);
    } finally {
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }

  /**
   * Static HTML fragments written in numeric order around the escaped reference and topic.
   * Fragment 3 closes the form and the page.
   */
  private static final char []_jsp_string0;
  private static final char []_jsp_string2;
  private static final char []_jsp_string1;
  private static final char []_jsp_string3;
  static {
    _jsp_string0 = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gpost.jsp -->\r\n\r\n\r\n<html>\r\n<head><title>post.jsp</title></head>\r\n\r\n<body bgcolor=\"#009999\" text=\"white\"\r\n      link=\"#FFFF00\" vlink=\"#FFFF00\">\r\n<center><h2>張貼BBS文章-Access</h2><hr>\r\n<font color=\"pink\">\r\n".toCharArray();
    _jsp_string2 = "\">\r\n<table border=\"1\">\r\n  <tr><td bgcolor=\"green\">姓名: </td>\r\n  <td><input type=\"TEXT\" name=\"Name\"\r\n             maxlength=\"50\"></td></tr>\r\n  <tr><td bgcolor=\"green\">電子郵件: </td>\r\n  <td><input type=\"TEXT\" name=\"Email\"\r\n             maxlength=\"50\"></td></tr>\r\n  <tr><td bgcolor=\"green\">主題: </td>\r\n  <td><input type=\"TEXT\" name=\"Topic\" maxlength=\"50\"\r\n      value=\"".toCharArray();
    _jsp_string1 = "\r\n</font>\r\n<form method=\"POST\" action=\"post.jsp\">\r\n<input type=\"hidden\" name=\"Reference\" value=\"".toCharArray();
    _jsp_string3 = "\"></td></tr>\r\n  <tr><td colspan=2 bgcolor=\"green\">訊息: </td></tr>\r\n  <tr><td colspan=2>\r\n  <textarea name=\"Message\" cols=\"35\" rows=\"5\"></textarea>\r\n  </td></tr>\r\n</table>\r\n<input type=\"SUBMIT\" name=\"Post\" value=\"張貼BBS文章\">\r\n</form><hr>\r\n| <a href=\"bbs.jsp\">BBS電子佈告欄</a> |\r\n| <a href=\"post.jsp?Type=new\">張貼新文章</a> |</center>\r\n</body>\r\n</html>".toCharArray();
  }

  private java.util.ArrayList _caucho_depends = new java.util.ArrayList();

  public java.util.ArrayList _caucho_getDependList()
  { return _caucho_depends; }

  @Override
  public void _caucho_addDepend(com.caucho.make.PersistentDependency depend)
  {
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  /**
   * Returns true once the page is destroyed, when the server's version id differs from this
   * class's id, or when any recorded dependency has changed. Otherwise it returns false.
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

  public long _caucho_lastModified() { return 0; }

  public com.caucho.java.LineMap _caucho_getLineMap()
  { return _caucho_line_map; }

  @Override
  public void destroy()
  {
      _caucho_isDead = true;
      super.destroy();
    
  }

  /**
   * Builds the line map and registers post.jsp with a fixed digest as the dependency that
   * _caucho_isModified checks.
   */
  public void init(com.caucho.java.LineMap lineMap,
                   com.caucho.vfs.Path appDir)
    throws javax.servlet.ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    mergePath.addClassPath(((com.caucho.loader.DynamicClassLoader) getClass().getClassLoader()).getResourcePathSpecificFirst());
    _caucho_line_map = new com.caucho.java.LineMap("_post__jsp.java", "foo");
    _caucho_line_map.add("/bbs/Access/post.jsp", 6, 16);
    _caucho_line_map.add(20, 43);
    _caucho_line_map.add(71, 93);
    _caucho_line_map.add(81, 95);
    com.caucho.vfs.Depend depend = new com.caucho.vfs.Depend(appDir.lookup("bbs/Access/post.jsp"), "dfXSGddKa+W21GksG51/Dw==", false);
    _caucho_depends.add(depend);

  }

}
