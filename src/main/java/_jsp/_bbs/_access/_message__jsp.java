/*
 * Renders one stored article, chosen by the Entry request parameter, as an HTML page, and when
 * that article starts a thread it also renders a table of its replies. The service method looks
 * the row up by id through JDBC-ODBC and writes the static HTML fragments in order, placing the
 * article's fields between them. Each value passes through escapeHtml, and values that go into a
 * link's query string are first URL-encoded in MS950. The remaining members record the JSP source
 * and the server version id as dependencies, which the container uses to tell whether the page is
 * stale.
 */
package _jsp._bbs._access;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class _message__jsp extends com.caucho.jsp.JavaPage
{
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_line_map;

  /**
   * Replaces the five characters that are special in HTML text and in quoted attributes with
   * entity references and copies every other char unchanged. For example, Tom's <b> becomes
   * Tom&#39;s &lt;b&gt;. A null input returns null, which JspWriter.print writes out as the text
   * null.
   */
  private static String escapeHtml(String s) {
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

  public void _jspService(javax.servlet.http.HttpServletRequest request,
                          javax.servlet.http.HttpServletResponse response)
    throws java.io.IOException, javax.servlet.ServletException
  {
    javax.servlet.http.HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    com.caucho.jsp.PageContextImpl pageContext = com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    getServletConfig();
    _message__jsp page = this;

    // The request encoding is set before the first getParameter call, because parameters that have
    // already been read are not decoded again.
    response.setContentType("text/html; charset=MS950");

    request.setCharacterEncoding("ms950");

    try {
      out.write(_jsp_string0, 0, _jsp_string0.length);
// /bbs/Access/message.jsp:9
      String Entry = request.getParameter("Entry");
      // Connection Variable Declaration 
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;

      String connectionURL = "jdbc:odbc:bbs_db";
      String MessageTopic = null;
      
      try
      {
        String classname = "sun.jdbc.odbc.JdbcOdbcDriver";

        // load the class
        Class.forName(classname);

        // Connect with the database
        conn = DriverManager.getConnection(connectionURL);

        // Create a statement
        stmt = conn.prepareStatement("SELECT * FROM BBS WHERE id=?");
        stmt.setString(1, Entry);
        rs = stmt.executeQuery();
        // When no row matches, the page prints a not-found notice and the footer fragment, then
        // returns. The inner finally still closes the connection, and the outer finally frees the
        // page context.
        if (!rs.next()) { out.print("<hr>找不到這篇文章!<hr>"); out.write(_jsp_string8, 0, _jsp_string8.length); return; }
        // Columns are read by position: 2 is treated as the reference, 3 the post date, 4 the
        // name, 5 the email, 6 the topic and 7 the message. This matches the order in which
        // post.jsp inserts those fields.
        MessageTopic = rs.getString(6);
        // The topic as a value in the mail and reply links' query strings.
        String topicLink = escapeHtml(URLEncoder.encode(String.valueOf(MessageTopic), "MS950"));

// /bbs/Access/message.jsp:34
      out.write(_jsp_string1, 0, _jsp_string1.length);
      out.print( rs.getDate(3) );
// /bbs/Access/message.jsp:37
      out.write(_jsp_string2, 0, _jsp_string2.length);
      out.print( escapeHtml(URLEncoder.encode(String.valueOf(rs.getString(5)), "MS950")) );
// /bbs/Access/message.jsp:38
      out.write(_jsp_string3, 0, _jsp_string3.length);
      out.print( topicLink );
// /bbs/Access/message.jsp:39
      out.write(_jsp_string4, 0, _jsp_string4.length);
      out.print( escapeHtml(rs.getString(4)) );
// /bbs/Access/message.jsp:43
      out.write(_jsp_string5, 0, _jsp_string5.length);
      out.print( escapeHtml(MessageTopic) );
// /bbs/Access/message.jsp:47
      out.write(_jsp_string6, 0, _jsp_string6.length);
      // The message is escaped in full, and then only the escaped <br> tags that post.jsp stored
      // in place of line breaks are restored. For example, a<br><i> is written as a<br>&lt;i&gt;.
      out.print( escapeHtml(rs.getString(7)).replace("&lt;br&gt;", "<br>") );
// /bbs/Access/message.jsp:51
      out.write(_jsp_string7, 0, _jsp_string7.length);
      // A reference of -1 is what post.jsp stores for a new article. Only such thread starters
      // show the reply link and the list of replies, and replies are found by their reference
      // matching this Entry.
      if ( rs.getInt(2) == -1 )
          {
          out.print( "<a href='post.jsp?Type=reply&Id=" );
          out.print( escapeHtml(Entry) + "&Topic=" + topicLink + "'>回應文章</a>" );
          // This query has to stay after every read of the article row, because rs is reassigned
          // to the reply results just below and the article's columns would be lost.
          PreparedStatement replyStmt = conn.prepareStatement("SELECT * FROM bbs WHERE reference=?");
          replyStmt.setString(1, Entry);
          rs = replyStmt.executeQuery();

          out.print( "<hr><b>回應文章</b><br>");
          out.print( "<table border=1>" );
          out.print( "<tr><td bgcolor='green'>主旨</td>" );
          out.print( "<td bgcolor='green'>張貼者</td>" );
          out.print( "<td bgcolor='green'>日期/時間</td></tr>" );
          while( rs.next() )
            {
            // The id is read as a number, so the digit string goes into the link without escaping.
            String replyId = rs.getLong(1) + "";
            String replyTopic = escapeHtml(rs.getString(6));
            out.print( "<tr><td><a href='message.jsp?Entry=" + replyId );
            out.print( "'>" + replyTopic + "</a></td>" );
            out.print( "<td><a href='email.jsp?Email=" +
                       escapeHtml(URLEncoder.encode(String.valueOf(rs.getString(5)), "MS950")) );
            out.print( "&Topic=" + escapeHtml(URLEncoder.encode(String.valueOf(rs.getString(6)), "MS950")) + "'>" );
            out.print( "<small>" + escapeHtml(rs.getString(4)) + "</small></a></td><td>" );
            out.print( rs.getDate(3) + "</td></tr>" );
          }
          replyStmt.close();
          out.print( "</table>" );
        }

        // cleanup connection related objects
        stmt.close();
        // The finally block below also closes the connection on every exit, including the
        // not-found return and a SQLException thrown before this point.
        conn.close();

      } 
      catch (SQLException ex)
      {
          // A SQLException is printed into the page as its toString text, and the footer still
          // follows. Other failures skip to the outer catch, such as a missing driver class from
          // Class.forName or an unsupported encoding from URLEncoder.
          out.print( ex );
        
      }
      finally { try { if (conn != null) conn.close(); } catch (SQLException e) {} }


      out.write(_jsp_string8, 0, _jsp_string8.length);
    } catch (Throwable e) {
      // Any throwable not handled above, including IOException from the writer, is passed to the
      // page context's error handling instead of the footer being written.
      pageContext.handlePageException(e);
    } finally {
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }

  /**
   * Static HTML fragments, built once in the static block, that the service method writes in
   * numeric order with the dynamic values between them. Fragment 8 is the shared footer and is
   * also written on the not-found path.
   */
  private static final char []_jsp_string1;
  private static final char []_jsp_string0;
  private static final char []_jsp_string8;
  private static final char []_jsp_string4;
  private static final char []_jsp_string5;
  private static final char []_jsp_string3;
  private static final char []_jsp_string7;
  private static final char []_jsp_string6;
  private static final char []_jsp_string2;
  static {
    _jsp_string1 = "\r\n<table border=\"1\">\r\n  <tr>\r\n      <td bgcolor=\"green\">訊息張貼日期: </td>\r\n      <td>".toCharArray();
    _jsp_string0 = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gmessage.jsp -->\r\n\r\n<html>\r\n<head><title>message.jsp</title></head>\r\n<body bgcolor=\"#009999\" text=\"white\"\r\n      link=\"#FFFF00\" vlink=\"#FFFF00\">\r\n<center><h2>顯示BBS文章的內容-Access</h2><hr>\r\n".toCharArray();
    _jsp_string8 = "\r\n<hr>| <a href=\"bbs.jsp\">BBS電子佈告欄</a> |\r\n| <a href=\"post.jsp?Type=new\">張貼新文章</a> | </center>\r\n</body>\r\n</html>".toCharArray();
    _jsp_string4 = "\">\r\n         <small>".toCharArray();
    _jsp_string5 = "</small></a>\r\n      </td>\r\n  </tr><tr>\r\n      <td bgcolor=\"green\">主旨 : </td>\r\n      <td>".toCharArray();
    _jsp_string3 = "\r\n           &Topic=".toCharArray();
    _jsp_string7 = "</font></small>\r\n      </td>\r\n  </tr>\r\n</table>\r\n".toCharArray();
    _jsp_string6 = "</td>\r\n  </tr><tr><td colspan=\"2\" bgcolor=\"green\">訊息內容: </td></tr>\r\n  <tr>\r\n      <td colspan=\"2\">\r\n      <small><font color=\"#FF99CC\">".toCharArray();
    _jsp_string2 = "</td>\r\n  </tr><tr>\r\n      <td bgcolor=\"green\">張貼人: </td>\r\n      <td><a href=\"email.jsp?Email=".toCharArray();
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
   * Reports the page as stale once it has been destroyed, when the server's version id differs
   * from the id this class holds, or when any recorded dependency says it changed. Dependencies
   * are checked from last to first, and the method returns false only when none of them changed.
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
      // Setting the flag first makes every later _caucho_isModified call report true.
      _caucho_isDead = true;
      super.destroy();
    
  }

  /**
   * Builds the map from the JSP source's lines to this class's lines and registers the JSP file as
   * a dependency. The lineMap argument is not stored; the field gets a newly built map.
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
    _caucho_line_map = new com.caucho.java.LineMap("_message__jsp.java", "foo");
    _caucho_line_map.add("/bbs/Access/message.jsp", 9, 30);
    _caucho_line_map.add(34, 53);
    _caucho_line_map.add(37, 55);
    _caucho_line_map.add(38, 57);
    _caucho_line_map.add(39, 59);
    _caucho_line_map.add(43, 61);
    _caucho_line_map.add(47, 63);
    _caucho_line_map.add(51, 65);
    // Registers the JSP source file together with a fixed digest string, so that a change to the
    // file shows up through the _caucho_isModified loop.
    com.caucho.vfs.Depend depend = new com.caucho.vfs.Depend(appDir.lookup("bbs/Access/message.jsp"), "oDIqgtd3Vp+g/GU3jKe5QQ==", false);
    _caucho_depends.add(depend);

  }

}
