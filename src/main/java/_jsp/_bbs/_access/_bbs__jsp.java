/*
 * Renders one page of the bulletin board. Top-level posts (rows whose reference column is -1) are
 * read through the JDBC-ODBC bridge. A scrollable cursor is placed on the first row of the
 * requested page, and up to five posts are printed as table rows. Each post is followed by its
 * replies, fetched with a second query keyed on the post's id. Static header and footer markup
 * wrap the rows, previous/next links and a page counter follow the table, and the remaining
 * methods let the container decide whether this page class is out of date.
 */
package _jsp._bbs._access;

import com.caucho.java.LineMap;
import com.caucho.jsp.JavaPage;
import com.caucho.jsp.PageContextImpl;
import com.caucho.jsp.QJspFactory;
import com.caucho.make.Dependency;
import com.caucho.make.PersistentDependency;
import com.caucho.util.CauchoSystem;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _bbs__jsp extends JavaPage
{
  private boolean _caucho_isDead;
  private LineMap _caucho_line_map;
  private static final char []_jsp_string1;
  private static final char []_jsp_string0;

  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
    throws IOException, ServletException
  {
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    HttpSession session = request.getSession(true);

    PageContextImpl pageContext =
      QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
    JspWriter out = pageContext.getOut();
    ServletConfig config = getServletConfig();
    Object page = this;
    response.setContentType("text/html; charset=MS950");
    request.setCharacterEncoding("ms950");

    try {
      out.write(_jsp_string0, 0, _jsp_string0.length);

    // pageNo comes from the Page parameter. A non-numeric value makes parseInt throw, and that
    // exception reaches the outer Throwable handler rather than the SQLException catch.
    int pageNo = 1;
    int pageSize = 5;  //設定每頁顯示的文章個數，預設為5篇
    int pageCount = 1; //設定頁數，初始頁數為1

        if (request.getParameter("Page") != null)
        {
            pageNo = Integer.parseInt(request.getParameter("Page"));
        }

    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String sqlstr = null;

    String driverName = "sun.jdbc.odbc.JdbcOdbcDriver";
    String connURL = "jdbc:odbc:bbs_db";

    try {
      Class.forName(driverName);
      conn = DriverManager.getConnection(connURL);
      // The scrollable cursor is what makes last() and absolute() below work.
      stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

      sqlstr = "SELECT * FROM bbs WHERE reference=-1";
      rs = stmt.executeQuery(sqlstr);
        // Moving to the last row and reading its row number gives the record count without a
        // separate COUNT query. With no rows, getRow returns 0 and the empty-board message is
        // printed instead.
        rs.last();
            int recs = rs.getRow();
        if (recs > 0)
        {
            // Ceiling division: 12 posts with pageSize 5 give 12/5 = 2, plus one for the remainder
            // of 2, so 3 pages.
            pageCount = recs / pageSize;
            if ( recs % pageSize != 0)
                    pageCount++;
            // Clamps the request into 1..pageCount, then absolute() jumps to the page's first row.
            // For page 3 of 12 posts that is row (3-1)*5+1 = 11, so rows 11 and 12 are printed and
            // rs.next() then ends the loop; a Page of 7 is clamped to 3.
            pageNo = Math.max(1, Math.min(pageNo, pageCount));
            rs.absolute((pageNo - 1) * pageSize + 1);
            int rowcount = 0;

            // A do-while is used because absolute() has already placed the cursor on the first row
            // to print.
            do
            {
                // Columns are read by position: 1 is the post id, 3 its date, 4 the poster shown,
                // 5 the email address and 6 the subject.
                long entry = rs.getLong(1);
                String subject = escapeHtml(rs.getString(6));
                out.print("</tr><td><a href='message.jsp?Entry=" + entry + "'>");
                out.print(subject + "</a></td>");
                // String.valueOf turns a null column into the text "null" before URL encoding. The
                // encoded value is then HTML-escaped because it sits inside a single-quoted href.
                out.print("<td><a href='email.jsp?Email=" + escapeHtml(URLEncoder.encode(String.valueOf(rs.getString(5)), "MS950")));
                out.print("&Topic=" + escapeHtml(URLEncoder.encode(String.valueOf(rs.getString(6)), "MS950")) + "'>");
                out.print("<small>" + escapeHtml(rs.getString(4)) + "</small></a></td><td>");
                out.print(rs.getDate(3) + "</td>");
                // rowcount ends the loop after pageSize rows even when the cursor has more rows
                // left.
                rowcount++;
                ResultSet rs2 = null;
                Statement stmt2 = null;
                String sqlstr2 = null;
                sqlstr2 = "SELECT * FROM BBS WHERE reference=" + entry;

                // Replies use their own Statement because executing another query on stmt would
                // close rs, which is still being walked.
                stmt2 = conn.createStatement();
                rs2 = stmt2.executeQuery(sqlstr2);

                out.print("<td><small><font color='white'>回應文章清單</font></small><br>");
                while (rs2.next())
                {
                    String subject2 = escapeHtml(rs2.getString(6));
                    out.print("<small><a href='message.jsp?Entry=");
                    out.print(rs2.getLong(1) + "'>" + subject2 + "</a>" );
                    out.print( "( <a href='email.jsp?Email=" + escapeHtml(URLEncoder.encode(String.valueOf(rs2.getString(5)), "MS950")));
                    out.print( "&Topic=" + escapeHtml(URLEncoder.encode(String.valueOf(rs2.getString(6)), "MS950"))  + "'>" );
                    out.print("<small>" + escapeHtml(rs2.getString(4)) + "</small></a>) - " );
                    out.print(rs2.getDate(3) + "</small><br>" );

                }
                // Closing each post's reply statement also closes its result set before the next
                // post is handled.
                stmt2.close();

                out.print("</td></tr>");
            } while (rs.next() && rowcount < pageSize);
        }
            else
                out.print("<hr>目前BBS電子佈告欄並沒有任何文章!<hr>");

      stmt.close();
      conn.close();
    } catch (SQLException ex) {
      // A database failure prints the exception text into the page, and output continues with the
      // closing table tag and the navigation below.
      out.print(ex)   ;
    } finally { try { if (conn != null) conn.close(); } catch (SQLException e) {} }
      out.print("</table>");

    // The previous link appears past page 1 and the next link before the last page. On page 2 of 3
    // both appear and the counter reads (2/3).
    if (pageNo > 1)
    {
        out.print("| <a href='bbs.jsp?Page=" + (pageNo - 1) + "'>上一頁</a> |");
    }

    if (pageNo < pageCount)
    {
        out.print("| <a href='bbs.jsp?Page=" + (pageNo + 1) + "'>下一頁</a> |");
    }
    out.print("  (" + pageNo + "/" + pageCount + ")");
      out.write(_jsp_string1, 0, _jsp_string1.length);
    } catch (Throwable e) {
      pageContext.handlePageException(e);
    } finally {
      QJspFactory.freePageContext(pageContext);
    }
  }

  // Escapes stored text before it is placed into HTML content or attribute values
  private static String escapeHtml(String text)
  {
    // A null column passes through as null instead of throwing. Each of the five listed characters
    // is replaced by its entity, and all other characters are copied unchanged.
    if (text == null)
      return null;
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      switch (ch) {
      case '&': sb.append("&amp;"); break;
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '"': sb.append("&quot;"); break;
      case '\'': sb.append("&#39;"); break;
      default: sb.append(ch); break;
      }
    }
    return sb.toString();
  }

  private ArrayList _caucho_depends = new ArrayList();

  public ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  public void _caucho_addDepend(PersistentDependency dependency)
  {
    super._caucho_addDepend(dependency);
    _caucho_depends.add(dependency);
  }

  public boolean _caucho_isModified()
  {
    // Reports the page as modified in three cases: once destroyed, when the runtime version id
    // differs from the constant checked here, or when any recorded dependency reports a change.
    if (_caucho_isDead)
      return true;
    if (CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;
    for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
      Dependency depend = (Dependency) _caucho_depends.get(i);

      if (depend.isModified())
	return true;
    }

    return false;
  }

  public long _caucho_lastModified()
  {
    // Always 0, so no modification time is offered for this page.
    return 0L;
  }

  public LineMap _caucho_getLineMap()
  {
    return _caucho_line_map;
  }

  public void destroy()
  {
      // The flag is set before the superclass teardown so that _caucho_isModified reports true
      // from then on.
      _caucho_isDead = true;
      super.destroy();
  }

  public void init(com.caucho.java.LineMap lineMap,
		   com.caucho.vfs.Path appDir)
    throws ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mp = new com.caucho.vfs.MergePath();
    mp.addMergePath(appDir);
    mp.addMergePath(resinHome);
    mp.addClassPath(((com.caucho.loader.DynamicClassLoader) getClass().getClassLoader()).getResourcePathSpecificFirst());
    // The line map returned by _caucho_getLineMap relates this class to the bbs.jsp source path.
    _caucho_line_map = new com.caucho.java.LineMap("_bbs__jsp.java", "foo");
    _caucho_line_map.add("/bbs/access/bbs.jsp", 14, 30);
    com.caucho.vfs.Depend depend;
    // Records the JSP source as a dependency, so editing it makes _caucho_isModified return true.
    depend = new com.caucho.vfs.Depend(appDir.lookup("bbs/access/bbs.jsp"), "Cs9hIkZMvro2MJR6JIsfrg==", false);
    _caucho_depends.add(depend);
  }
  static {
    // Footer written after the page counter: it closes the centered block, body and document, and
    // links to the board and to the new-post form.
    _jsp_string1 = "\r\n<hr>\r\n| <a href=\"bbs.jsp\">BBS電子佈告欄</a> |\r\n| <a href=\"post.jsp?Type=new\">張貼新文章</a> |\r\n</center>\r\n</body>\r\n</html>".toCharArray();
    // Header written first: it opens the table and its four-column header row, which the rows
    // printed in _jspService fill.
    _jsp_string0 = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gbbs.jsp -->\r\n\r\n<html>\r\n<head><title>bbs.jsp</title></head>\r\n<body bgcolor=\"#009999\" text=\"white\"\r\n      link=\"#FFFF00\" vlink=\"#FFFF00\">\r\n<center>\r\n<h2>BBS電子佈告欄-Access</h2><hr>\r\n<table border=\"1\">\r\n  <tr bgcolor=\"green\" text=\"blue\">\r\n     <th>主旨</th><th>張貼者</th><th>日期/時間</th><th>回應文章</th>\r\n  </tr>\r\n".toCharArray();
  }
}
