/*
 * Logs a user out by removing the login_session and username session attributes that the login
 * page sets, then redirecting the browser to login.jsp. Static markup is written before and after
 * the redirect, and exceptions go to the page context's handler. Modification tracking follows the
 * login page's pattern, but only logout.jsp is in the dependency list.
 */
package _jsp._login._mysql;

import com.caucho.java.LineMap;
import com.caucho.jsp.JavaPage;
import com.caucho.jsp.PageContextImpl;
import com.caucho.jsp.QJspFactory;
import com.caucho.make.Dependency;
import com.caucho.make.PersistentDependency;
import com.caucho.server.webapp.Application;
import com.caucho.vfs.Path;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _logout__jsp extends JavaPage
{
    private boolean _caucho_isDead;
    private LineMap _caucho_line_map;
    
    public void
    _jspService(HttpServletRequest request,
                HttpServletResponse response)
        throws IOException, ServletException
    {
        // Passing true creates a session when none exists, so the removeAttribute calls below
        // always have one to act on.
        HttpSession session = request.getSession(true);

        Application application = _caucho_getApplication();
        // Pooled context with an 8192-character buffer, returned by freePageContext in the finally
        // block on both the normal and the exception path.
        PageContextImpl pageContext = QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
        JspWriter out = pageContext.getOut();
        getServletConfig();
        Object page = this;
        response.setContentType("text/html");

        try {
            out.write(logoutComment, 0, logoutComment.length);

            // Both attribute names must match those the login page sets, or the user would stay
            // marked as logged in.
            session.removeAttribute("login_session");

            session.removeAttribute("username");
            
            // sendRedirect runs after both removals, so the session is already cleared when the
            // browser requests login.jsp.
            response.sendRedirect("login.jsp");
            // Written after the redirect has been sent.
            out.write(newline, 0, newline.length);
        }
        catch (Throwable e) {
            // Any Throwable from the removals or the redirect is passed to handlePageException
            // before returning.
            pageContext.handlePageException(e);
            return;
        } finally {
            // Free Page Context and Reuse.
            QJspFactory.freePageContext(pageContext);
        }
    }
    private ArrayList _caucho_depends = new ArrayList();
    
    public ArrayList _caucho_getDependList()
    {
        return _caucho_depends;
    }
    
    public void _caucho_addDepend(PersistentDependency depend)
    {
        super._caucho_addDepend(depend);
        _caucho_depends.add(depend);
    }
    
    public boolean _caucho_isModified()
    {
        // A destroyed page is always reported as modified, ahead of the version and dependency
        // checks.
        if (_caucho_isDead)
            return true;
        
        // A runtime version id that differs from the fixed value marks the page stale.
        if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
            return true;
        
        // Stops at the first changed dependency, walking from the end; with an empty list the
        // method returns false.
        for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
            Dependency depend = (Dependency) _caucho_depends.get(i);
            if (depend.isModified())
                return true;
        }
        
        return false;
    }
    
    public long _caucho_lastModified()
    {
        return 0;
    }
    
    public LineMap _caucho_getLineMap()
    {
        return _caucho_line_map;
    }
    
    public void destroy()
    {
        // Marks the instance dead before the superclass teardown, so _caucho_isModified returns
        // true from then on.
        _caucho_isDead = true;
        super.destroy();
    }
    
    public void init(LineMap lineMap, Path appDir)
        throws ServletException
    {
        Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
        com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
        mergePath.addMergePath(appDir);
        mergePath.addMergePath(resinHome);
        com.caucho.loader.DynamicClassLoader loader;
        loader = (com.caucho.loader.DynamicClassLoader) getClass().getClassLoader();
        mergePath.addClassPath(loader.getResourcePathSpecificFirst());
        _caucho_line_map = new LineMap("_logout__jsp.java", "foo");
        _caucho_line_map.add("/login/MySQL/logout.jsp",
                             2, 28);
        
        com.caucho.vfs.Depend depend;
        // Only logout.jsp is tracked; its digest string is compared when _caucho_isModified asks
        // the dependency whether the file changed.
        depend = new com.caucho.vfs.Depend(appDir.lookup("login/MySQL/logout.jsp"), "kwYFIRtrIY3Dmst0AZc4xg==", false);
        _caucho_depends.add(depend);
    }
    
    private static final char []logoutComment = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Glogout.jsp -->\r\n".toCharArray();
    private static final char []newline = "\r\n".toCharArray();

}
