/*
 * Records one vote and then sends the browser to the results page. After the leading template text
 * is written, the Pollid and Choice request parameters are read. When Choice is present, a row of
 * poll id, choice and the client's remote address is inserted into pollresults through the poll_db
 * ODBC data source. A SQLException prints the exception into the page and returns before the
 * redirect, while any other throwable goes to the page context's exception handler. The remaining
 * methods serve the container: init registers the source JSP as a dependency and fills the line
 * map, and _caucho_isModified reports whether the page must be reloaded.
 */
package _jsp._poll._access;

import com.caucho.jsp.PageContextImpl;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _savepoll__jsp extends com.caucho.jsp.JavaPage
{
  private boolean _caucho_isDead;

  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
    throws java.io.IOException, ServletException
  {
    ServletConfig config = getServletConfig();
    Object page = this;
    PageContextImpl pageContext;
    HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    // The page context buffers output in 8192 characters with autoflush on; the finally block
    // below frees it on every path, including the early return after a SQL failure.
    pageContext = com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
    JspWriter out = pageContext.getOut();
    response.setContentType("text/html; charset=MS950");
    // Set before the first getParameter call so that Pollid and Choice are decoded as MS950, the
    // same charset the response declares.
    request.setCharacterEncoding("ms950");
    
    try {
      out.write(_caucho_text0, 0, _caucho_text0.length);
      
   String Pollid = request.getParameter("Pollid");
   String Choice = request.getParameter("Choice");

   java.sql.Connection con = null;
   java.sql.PreparedStatement stmt = null;

   String DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver" ;  // Sun's jdbc-odbc bridge
   String URL = "jdbc:odbc:poll_db" ;                          	  


   // With no Choice nothing is stored, but the redirect below still runs, so the visitor only sees
   // the current results.
   if (Choice != null){
      try{
         // A ClassNotFoundException here is not caught by the SQLException handler; it reaches
         // handlePageException instead.
         Class.forName(DRIVER) ;
         con = java.sql.DriverManager.getConnection(URL) ;
         String SQLinsert = "INSERT INTO pollresults VALUES(?,?,";
         SQLinsert += "?)";
         stmt = con.prepareStatement(SQLinsert);
         stmt.setString(1, Pollid);
         stmt.setString(2, Choice);
         stmt.setString(3, request.getRemoteAddr());

         stmt.executeUpdate();

         stmt.close();
         con.close() ;
      } catch (java.sql.SQLException ex) {
         out.print(ex);
         // Returning here skips both the redirect and the trailing template text, so the printed
         // exception is the response body.
         return;
      } finally { try { if (con != null) con.close(); } catch (java.sql.SQLException e) {} }
   }
   // The redirect happens unless the insert failed. A null Pollid becomes the text "null" through
   // String.valueOf and is URL-encoded in MS950 to match the page charset.
   response.sendRedirect("viewpoll.jsp?Pollid="+java.net.URLEncoder.encode(String.valueOf(Pollid), "MS950")) ;

      out.write(_caucho_text1, 0, _caucho_text1.length);
      
    } catch (java.lang.Throwable e) {
      pageContext.handlePageException(e);
    }
    finally {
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

  public boolean _caucho_isModified()
  {
    if (_caucho_isDead)
      return true;

    // If the runtime's version id differs from the one fixed in this class, the page is reloaded.
    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;

    // Checks each recorded dependency and stops at the first one that reports a change.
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

  private com.caucho.java.LineMap _caucho_line_map;
  
  public com.caucho.java.LineMap _caucho_getLineMap()
  {
    return _caucho_line_map;
  }
  
  public _savepoll__jsp()
  {
  }

  public void destroy()
  {
    // Once this flag is set, _caucho_isModified always answers true.
    _caucho_isDead = true;
    super.destroy();
  }

  public void init(com.caucho.java.LineMap lineMap,
                   com.caucho.vfs.Path appDir)
    throws ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    mergePath.addClassPath(((com.caucho.loader.DynamicClassLoader) getClass().getClassLoader()).getResourcePathSpecificFirst());
    com.caucho.vfs.Depend depend;
    // Registers the source page so that _caucho_isModified can see changes to it; the second
    // argument is a stored string passed through as it is.
    depend  = new com.caucho.vfs.Depend(appDir.lookup("poll/access/savepoll.jsp"), "OyNHyRQNHTbz+GMFsDELhQ==", false);
    _caucho_depends.add(depend);
    _caucho_line_map = new com.caucho.java.LineMap("_savepoll__jsp.java", "foo");
    _caucho_line_map.add("/poll/access/savepoll.jsp", 4, 30);
  }

  private final static char []_caucho_text0 = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gsavepoll.jsp -->\r\n\r\n".toCharArray(); 
  
  private final static char []_caucho_text1 = "\r\n\r\n".toCharArray(); 
  

}
