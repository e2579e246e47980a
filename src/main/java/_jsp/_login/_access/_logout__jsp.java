/*
 * Logs a user out by removing the login_session and username attributes from the current session
 * and redirecting to login.jsp, writing only two short markup fragments. _jspService allocates a
 * page context, runs these steps, and frees the context in finally. init records a line map and a
 * single dependency on logout.jsp that _caucho_isModified checks; destroy flags the page as dead
 * so that check reports modified.
 */
package _jsp._login._access;

import com.caucho.jsp.JavaPage;

public class _logout__jsp extends JavaPage
{
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_lineMap;
  
  public void _jspService(javax.servlet.http.HttpServletRequest request,
                          javax.servlet.http.HttpServletResponse response)
    throws java.io.IOException, javax.servlet.ServletException
  {
    // getSession(true) creates a session if there is none, so the removals below always have a
    // session to act on.
    javax.servlet.http.HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    com.caucho.jsp.PageContextImpl pageContext =
      com.caucho.jsp.QJspFactory.allocatePageContext(this,
                                                     application,
                                                     request,
                                                     response,
                                                     null,
                                                     session,
                                                     8192,
                                                     true);
    javax.servlet.jsp.JspWriter out = pageContext.getOut();

    javax.servlet.ServletConfig config = getServletConfig();
    _logout__jsp page = this;

    // No charset is given here, unlike the login page.
    response.setContentType("text/html");
    try {
      out.write(_caucho_text0, 0, _caucho_text0.length);
      // Only the two attributes that login sets are removed; the session itself stays valid.
      session.removeAttribute("login_session");
      session.removeAttribute("username");
      // Sends the redirect to login.jsp relative to this page; the markup written after it goes
      // into the page buffer.
      response.sendRedirect("login.jsp");
      out.write(_caucho_text1, 0, _caucho_text1.length);
    } catch (Throwable e) {
      // Failures, including any from sendRedirect, go to the page context's exception handling.
      pageContext.handlePageException(e);
    } finally {
      // Runs on every path, so the page context allocated above is always freed.
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }
  
  private java.util.ArrayList _caucho_depends = new java.util.ArrayList();

  public java.util.ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  @Override
  public void _caucho_addDepend(com.caucho.make.PersistentDependency depend)
  {
    super._caucho_addDepend(depend);
    // Kept both in the superclass and in the local list that _caucho_isModified scans.
    _caucho_depends.add(depend);
  }

  public boolean _caucho_isModified()
  {
    // A destroyed page, a changed system version id, or any changed dependency all count as
    // modified.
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
    return _caucho_lineMap;
  }
  
  @Override
  public void destroy()
  {
      _caucho_isDead = true;
      super.destroy();
  }

  public void init(com.caucho.java.LineMap lineMap,
                   com.caucho.vfs.Path appDir)
    throws javax.servlet.ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    mergePath.addClassPath(((com.caucho.loader.DynamicClassLoader) getClass().getClassLoader()).getResourcePathSpecificFirst());

    _caucho_lineMap = new com.caucho.java.LineMap("_logout__jsp.java", "foo");
    // Only one line-number pair is recorded, for logout.jsp.
    _caucho_lineMap.add("/login/Access/logout.jsp", 2, 28);
    com.caucho.vfs.Depend depend;
    // The single dependency is the logout.jsp file under appDir, paired with its digest string.
    depend = new com.caucho.vfs.Depend(appDir.lookup("login/Access/logout.jsp"), "kwYFIRtrIY3Dmst0AZc4xg==", false);
    _caucho_depends.add(depend);
  }
  
  private static final char []_caucho_text1 = "\r\n".toCharArray();
  private static final char []_caucho_text0 = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Glogout.jsp -->\r\n".toCharArray();
  
}
