/*
 * Shows the second step of creating a poll, once the first step's input has passed its checks.
 * _jspService reads PollType, PollName and PollCreator from the request. If the name or the
 * creator is empty, or a Poll row with the same name already exists, it redirects back to
 * addpoll.jsp with both values and an error message in the query string. Otherwise it writes a
 * form that posts to addpoll2.jsp, with the three values as hidden fields, a question box and, for
 * MultiChoice, five choice boxes. escapeHtml guards every value placed in the markup, and the
 * static char arrays hold the fixed HTML written between those values.
 */
package _jsp._poll._mysql;

import com.caucho.jsp.JavaPage;
import com.caucho.jsp.QJspFactory;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _addpoll1__jsp extends JavaPage
{
  /**
   * Set only by destroy; once true, _caucho_isModified reports the page as modified without
   * checking its dependencies.
   */
  private boolean _caucho_isDead;

  public void _jspService(HttpServletRequest request, 
                          HttpServletResponse response)
    throws IOException, ServletException
  {
    HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application =
      _caucho_getApplication();

    // The context has an 8192-character buffer with auto-flush on. It is released in the outer
    // finally, so it is freed on every path, including the early returns after a redirect or a
    // database error.
    com.caucho.jsp.PageContextImpl pageContext = com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
    JspWriter out = pageContext.getOut();
    final ServletConfig config = getServletConfig();
    final Servlet page = this;
    response.setContentType("text/html; charset=MS950");
    // The request encoding must be set before the first getParameter call below, or the parameters
    // would already be decoded with another charset.
    request.setCharacterEncoding("ms950");
    try {
      out.write(_jsp_pageHeader, 0, _jsp_pageHeader.length);
      String PollType = request.getParameter("PollType");
      String PollName = request.getParameter("PollName");
      String PollCreator = request.getParameter("PollCreator");
      /* 檢查使用者是否有填寫表格過. */
      if (PollName.length() == 0 || PollCreator.length() == 0) {
        // The one-argument URLEncoder.encode uses the platform default charset, which matches
        // the MS950 that addpoll.jsp reads its parameters with.
        String ErrorMessage = URLEncoder.encode("錯誤! 請輸入票選名稱和建立者");
        String encodedName = URLEncoder.encode(PollName);
        String encodedCreator = URLEncoder.encode(PollCreator);
        // The redirect carries the user's name and creator back so addpoll.jsp can refill its text
        // fields. For example, name "A B" with an empty creator gives
        // addpoll.jsp?PollName=A+B&PollCreator=&ErrorMessage=..., because URLEncoder turns a space
        // into +.
        String URL = "addpoll.jsp?" +
                      "PollName=" + encodedName + "&"
                    + "PollCreator=" + encodedCreator + "&"
                    + "ErrorMessage=" + ErrorMessage;
        response.sendRedirect(URL);
        // Returning here skips the database check and the form, and the outer finally still frees
        // the page context.
        return;
      }
      /* 檢查是否票選名稱已重複. */
      {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet  rs = null;
        // The password comes from the mysql.password system property, and the driver is asked for
        // Unicode with MS950 to match the page encoding.
        String url = "jdbc:mysql://localhost:3306/poll?user=root&password="+System.getProperty("mysql.password")+"&useUnicode=true&characterEncoding=MS950";
        String driver = "com.mysql.jdbc.Driver";
        try {
          Class.forName (driver);
          con = DriverManager.getConnection(url);
          String sql = "SELECT * FROM Poll WHERE " +
                          "PollName=?";
          stmt = con.prepareStatement(sql);
          stmt.setString(1, PollName);
          rs = stmt.executeQuery();
          // Any matching row counts as a duplicate, whatever its other columns hold; the database
          // does the name comparison.
          if (rs.next()) {
            String ErrorMessage = URLEncoder.encode("錯誤! 票選名稱重複");
            String encodedName = URLEncoder.encode(PollName);
            String encodedCreator = URLEncoder.encode(PollCreator);
            String URL = "addpoll.jsp?" +
                            "PollName=" + encodedName + "&"
                          + "PollCreator=" + encodedCreator + "&"
                          + "ErrorMessage=" + ErrorMessage;
            response.sendRedirect(URL);
            return;
          }
          stmt.close();
          con.close();
        }
        catch (SQLException e) {
          // A SQL failure writes the exception's text into the page and ends the request without
          // the form. The finally closes the connection if one was opened.
          out.print(e);
          return;
        } finally { try { if (con != null) con.close(); } catch (SQLException e) {} }
      }
      // Fixed fragments and escaped values must alternate in this order. _jsp_formStart ends
      // inside the PollType hidden field's value attribute, and each later fragment starts with
      // the closing quote of the previous field. Escaping keeps a quote in a value from ending the
      // attribute early; for example, a"b is written as a&quot;b.
      out.write(_jsp_formStart, 0, _jsp_formStart.length);
      out.print( escapeHtml(PollType));
      out.write(_jsp_typeToName, 0, _jsp_typeToName.length);
      out.print( escapeHtml(PollName));
      out.write(_jsp_nameToCreator, 0, _jsp_nameToCreator.length);
      out.print( escapeHtml(PollCreator));
      out.write(_jsp_creatorToTypeLabel, 0, _jsp_creatorToTypeLabel.length);
      // Only the exact string MultiChoice gets the five-option label; Yes_No or any other value
      // gets the agree/disagree label.
      if (PollType.equals("MultiChoice")) { out.print(" [多重選擇的選項]至多五個選項"); }
      else {  out.print(" [同意/不同意票選]"); }
      out.write(_jsp_questionField, 0, _jsp_questionField.length);
      // The inputs are named PollChoice1 to PollChoice5, the names _addpoll2__jsp reads in its
      // multi-choice branch. Other types get no choice inputs here, because the next step supplies
      // fixed choices for them.
      if (PollType.equals("MultiChoice")) {
        for (int i = 1; i <=5; i++) {
          out.print("<tr><td width=25% >");
          out.print("選項 (" + i + ")</td><td>");
          out.print(
            "<input type='TEXT' size='30' name='PollChoice" + i + "'>" +
            "</td></tr>");
                     
        }
      }
      out.write(_jsp_pageFooter, 0, _jsp_pageFooter.length);
    } catch (Throwable e) {

      pageContext.handlePageException(e);
    } finally {
      QJspFactory.freePageContext(pageContext);
    }
  }

  /**
   * Returns null for null input. It replaces & < > " and ', so a"<b becomes a&quot;&lt;b. The
   * starting capacity is only a size hint, and the buffer grows as entities are added.
   */
  private static String escapeHtml(String s)
  {
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length());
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
   * Holds the dependencies checked by _caucho_isModified. init adds the page file, and
   * _caucho_addDepend appends each further dependency after passing it to the superclass.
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
   * Returns true once the page is destroyed, when the server's version id differs from the fixed
   * value, or when any registered dependency reports a change. The list is scanned from the last
   * entry to the first, and the scan stops at the first change.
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
  
  private com.caucho.java.LineMap _caucho_line_map;
  /**
   * Builds the line map that _caucho_getLineMap returns and registers the dependency on
   * poll/mysql/addpoll1.jsp under appDir.
   */
  public void init(com.caucho.java.LineMap lineMap,
		   com.caucho.vfs.Path appDir)
    throws ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    com.caucho.loader.DynamicClassLoader loader;
    loader = (com.caucho.loader.DynamicClassLoader) getClass().getClassLoader();
    mergePath.addClassPath(loader.getResourcePathSpecificFirst());
    {
      _caucho_line_map = new com.caucho.java.LineMap("_addpoll1__jsp.java", "foo");
      _caucho_line_map.add("/poll/mysql/addpoll1.jsp", 6, 30);
      _caucho_line_map.add(59, 76);
      _caucho_line_map.add(60, 78);
      _caucho_line_map.add(61, 80);
      _caucho_line_map.add(63, 82);
      _caucho_line_map.add(77, 89);
    }
    {
      com.caucho.vfs.Depend depend;
      depend = new com.caucho.vfs.Depend(appDir.lookup("poll/mysql/addpoll1.jsp"),
				         "vxsSZ9Zihv1iIReOW1jgxw==", false);
      _caucho_depends.add(depend);
    }
  }
  private static final char[] _jsp_questionField = "\r\n      </td>\r\n   </tr><tr>\r\n     <td width=\"25%\">請輸入票選問題</td>\r\n     <td>\r\n        <textarea name=\"PollQuestion\" cols=\"30\" rows=\"2\">\r\n        </textarea>\r\n     </td>\r\n   </tr>\r\n".toCharArray();
  private static final char[] _jsp_pageFooter = "\r\n</table>\r\n<table width=\"400\"><tr>\r\n  <td colspan=\"2\" align=\"right\">\r\n    <input type=\"SUBMIT\" value=\"完成票選\">\r\n  </td></tr>\r\n</table>\r\n</center>\r\n</body>\r\n</html>\r\n\r\n".toCharArray();
  private static final char[] _jsp_formStart = "\r\n<center>\r\n<br><br>\r\n<table border=\"2\" cellspacing=\"0\" cellpadding=\"0\">\r\n   <tr><td align=\"center\" colspan=\"2\" bgcolor=\"#476895\">\r\n       <font color=\"#F0F0F0\"><b>建立票選問題-步驟二(MySQL)</b><font>\r\n       </td>\r\n   </tr><tr>\r\n      <form method=\"POST\" action=\"addpoll2.jsp\">\r\n      <input type=\"HIDDEN\" name=\"PollType\" value=\"".toCharArray();
  private static final char[] _jsp_creatorToTypeLabel = "\">\r\n      <td colspan=\"2\" align=\"center\">\r\n".toCharArray();
  private static final char[] _jsp_nameToCreator = "\">\r\n      <input type=\"HIDDEN\" name=\"PollCreator\" value=\"".toCharArray();
  private static final char[] _jsp_typeToName = "\">\r\n      <input type=\"HIDDEN\" name=\"PollName\" value=\"".toCharArray();
  private static final char[] _jsp_pageHeader = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gaddpoll1.jsp -->\r\n\r\n<head><title>addpoll1.jsp</title></head>\r\n<body bgcolor=\"#FFCC77\" text=\"blue\">\r\n".toCharArray();
}
