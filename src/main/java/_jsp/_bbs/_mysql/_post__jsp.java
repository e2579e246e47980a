/*
 * Renders a form for posting a BBS article and, when the form is submitted, inserts the submitted
 * fields as a row in the MySQL bbs table. A visit with a Type parameter prefills the hidden
 * Reference field (-1 for a new article, otherwise the Id parameter) and prefixes the given Topic
 * with "Re:". A submission instead takes every field from the form, turns message newlines into
 * <br> through n2br, inserts the row and echoes the escaped name. Both paths end by writing the
 * form, with Reference and Topic passed through escapeHtml. The remaining members let the
 * container decide when the page must be reloaded and map generated lines back to post.jsp.
 */
package _jsp._bbs._mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * JSP追貼文章範例,主要用來發表BBS文章.
 */
public class _post__jsp extends com.caucho.jsp.JavaPage
{

    /**
   * 處理資料格式,加上<br>
   */
    String n2br(String str)
    {
        // Splits on "\n" and appends "<br>" after every piece, including the last, so "a\nb"
        // becomes "a<br>b<br>". Trailing empty pieces are dropped by split, so "a\n\n" gives only
        // "a<br>". Any "\r" from CRLF input stays in the text, and str must not be null.
        String[] strArray=str.split("\n");
        String temp="";
        for(int i=0;i<strArray.length;i++)
          temp+=strArray[i]+"<br>";
        return temp;
    }

    /**
   * 將HTML特殊字元轉為實體
   */
    String escapeHtml(String str)
    {
        if(str==null)
          return null;
        // "&" is replaced first so that the "&" inside entities added by later replacements is not
        // escaped again; "<a>" becomes "&lt;a&gt;", not "&amp;lt;a&amp;gt;".
        return str.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
                  .replace("\"","&quot;").replace("'","&#39;");
    }

    /**
     * Handles every request: allocates a page context with an 8192-character buffer, writes the
     * header HTML, optionally inserts a post, then writes the form, and frees the context whatever
     * happens.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
    {
      javax.servlet.http.HttpSession session = request.getSession(true);
      com.caucho.server.webapp.Application application = _caucho_getApplication();
      com.caucho.jsp.PageContextImpl pageContext = com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
      javax.servlet.jsp.JspWriter out = pageContext.getOut();
      javax.servlet.ServletConfig config = getServletConfig();
      _post__jsp page = this;
      response.setContentType("text/html; charset=MS950");
      // The request encoding has to be set before the first getParameter call, or parameters are
      // decoded with the default charset.
      request.setCharacterEncoding("ms950");
      try {
          out.write(_jsp_string0, 0, _jsp_string0.length);
          // Empty defaults make a plain visit with no parameters render an empty form.
          String Name="", Email="", Topic="", Message="", Reference="";
          // 取得回覆或新文章的參數
          if(request.getParameter("Type")!=null)
          {
              String Type=request.getParameter("Type");
              if( request.getParameter("Topic")!=null)
                  Topic="Re:"+request.getParameter("Topic");
              // Only the exact value "new" marks a new thread; any other Type value links the post
              // to the Id parameter.
              if( Type.equals("new"))
                  Reference="-1";
              else
                  Reference=request.getParameter("Id");
          }
          /* 資料庫資料和語法 */
          Connection conn=null;
          PreparedStatement stmt=null;
          String driverName="com.mysql.jdbc.Driver";
          String connectionURL="jdbc:mysql://localhost:3306/bbs?user=root&password="+System.getProperty("mysql.password")+"&useUnicode=true&characterEncoding=MS950";
          // "Post" is the name of the form's submit button, so it is present only when the form
          // was submitted.
          if(request.getParameter("Post")!=null)
          {
              request.setCharacterEncoding("MS950"); // 設定編碼為MS950,中文字 
              Name=request.getParameter("Name");
              Email=request.getParameter("Email");
              Topic=request.getParameter("Topic");
              // The message is stored with <br> already added, so the stored text holds HTML line
              // breaks.
              Message=n2br(request.getParameter("Message"));
              Reference=request.getParameter("Reference");

              Date date = new Date();
              // The date is stored as a string of a four-digit year, two-digit month and two-digit
              // day, separated by slashes.
              SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");

              // The six placeholders are bound in column order: reference, postdate, name, email,
              // topic, message.
              String sql = "INSERT INTO bbs (reference, postdate, name," +
                           "email, topic, message) " +
                           "VALUES (?, ?, ?, ?, ?, ?)";
              try
              {
                  Class.forName(driverName);
                  conn=DriverManager.getConnection(connectionURL);
                  stmt=conn.prepareStatement(sql);
                  stmt.setString(1, Reference);
                  stmt.setString(2, formatter.format(date));
                  stmt.setString(3, Name);
                  stmt.setString(4, Email);
                  stmt.setString(5, Topic);
                  stmt.setString(6, Message);
                  stmt.executeUpdate();
                  // Printed only when executeUpdate returned without throwing. A SQLException
                  // skips this line, and its text is printed instead.
                  out.print("使用者:["+escapeHtml(Name)+"]張貼BBS文章成功!<br>");
                  stmt.close();
                  conn.close();
              }
              catch(SQLException e) { out.print(e); }
              finally { try { if (conn != null) conn.close(); } catch (SQLException e) {} }
          }
          // _jsp_string1 ends inside the value attribute of the hidden Reference input, so the
          // escaped value lands inside the quotes. Escaping '"' stops the value from closing the
          // attribute early.
          out.write(_jsp_string1, 0, _jsp_string1.length);
          out.print( escapeHtml(Reference));
          out.write(_jsp_string2, 0, _jsp_string2.length);
          // Like Reference, Topic is spliced into an open value="..." attribute, between
          // _jsp_string2 and _jsp_string3.
          out.print(escapeHtml(Topic));
          out.write(_jsp_string3, 0, _jsp_string3.length);
          return;
        } catch (Throwable e) {
          // Any Throwable from the page body, including IOException from the writer, is handed to
          // the container's error handling.
          pageContext.handlePageException(e);
        } finally {
          // Runs on return and on exception, so the page context allocated above is always
          // released.
          com.caucho.jsp.QJspFactory.freePageContext(pageContext);
        }
    }

  /**
   * Holds the files this page depends on; init adds post.jsp, and _caucho_isModified checks every
   * entry.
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

  private boolean _caucho_isDead;

  public boolean _caucho_isModified()
  {
    if (_caucho_isDead)
      return true;
    // A container whose version id differs from the constant compiled into this class marks the
    // page as modified.
    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;
    // Returns true at the first dependency that reports a change, and false only if none does.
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
    // Always 0; changes are detected through _caucho_isModified instead.
    return 0;
  }

  private com.caucho.java.LineMap _caucho_line_map;

  public com.caucho.java.LineMap _caucho_getLineMap()
  {
    return _caucho_line_map;
  }

  public void destroy()
  {
      // Setting the flag makes _caucho_isModified return true from now on.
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
     // Maps ranges of generated Java lines to lines of /bbs/mysql/post.jsp.
     _caucho_line_map = new com.caucho.java.LineMap("_post__jsp.java", "foo");
    _caucho_line_map.add("/bbs/mysql/post.jsp", 6, 16);
    _caucho_line_map.add(20, 43);
    _caucho_line_map.add(73, 95);
    _caucho_line_map.add(83, 97);
    com.caucho.vfs.Depend depend;
    // Registers post.jsp as a dependency, so changing it makes _caucho_isModified return true.
    depend = new com.caucho.vfs.Depend(appDir.lookup("bbs/mysql/post.jsp"), "U1HLxHuH/ht8Uil92IK30Q==", false);
    _caucho_depends.add(depend);
  }

    /**
     * Literal page HTML, written in order 0 to 3 with the escaped Reference and Topic between
     * them.
     */
    private static final char []_jsp_string0;
    private static final char []_jsp_string1;
    private static final char []_jsp_string2;
    private static final char []_jsp_string3;
    static {
        _jsp_string0 = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gpost.jsp -->\r\n\r\n\r\n<html>\r\n<head><title>post.jsp</title></head>\r\n\r\n<body bgcolor=\"#009999\" text=\"white\"\r\n      link=\"#FFFF00\" vlink=\"#FFFF00\">\r\n<center><h2>張貼BBS文章-MySQL</h2><hr>\r\n<font color=\"pink\">\r\n".toCharArray();
        _jsp_string1 = "\r\n</font>\r\n<form method=\"POST\" action=\"post.jsp\">\r\n<input type=\"hidden\" name=\"Reference\" value=\"".toCharArray();
        _jsp_string2 = "\">\r\n<table border=\"1\">\r\n  <tr><td bgcolor=\"green\">姓名: </td>\r\n  <td><input type=\"TEXT\" name=\"Name\"\r\n             maxlength=\"50\"></td></tr>\r\n  <tr><td bgcolor=\"green\">電子郵件: </td>\r\n  <td><input type=\"TEXT\" name=\"Email\"\r\n             maxlength=\"50\"></td></tr>\r\n  <tr><td bgcolor=\"green\">主題: </td>\r\n  <td><input type=\"TEXT\" name=\"Topic\" maxlength=\"50\"\r\n      value=\"".toCharArray();
        _jsp_string3 = "\"></td></tr>\r\n  <tr><td colspan=2 bgcolor=\"green\">訊息: </td></tr>\r\n  <tr><td colspan=2>\r\n  <textarea name=\"Message\" cols=\"35\" rows=\"5\"></textarea>\r\n  </td></tr>\r\n</table>\r\n<input type=\"SUBMIT\" name=\"Post\" value=\"張貼BBS文章\">\r\n</form><hr>\r\n| <a href=\"bbs.jsp\">BBS電子佈告欄</a> |\r\n| <a href=\"post.jsp?Type=new\">張貼新文章</a> |</center>\r\n</body>\r\n</html>".toCharArray();
    }
}
