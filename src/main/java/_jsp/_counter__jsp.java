/*
 * Renders an index page with a visitor counter. A static header is written, then the counter tag
 * is run against the same page context so its output goes through the same writer, and a static
 * footer of links follows. The counter's output lands between the <small> opened at the end of the
 * header and the </small> at the start of the footer. Staleness checks cover this JSP, two files
 * under WEB-INF/tags and the tag's class.
 */
package _jsp;

import _jsp._web_22dinf._tags._counter__tag;

import com.caucho.java.LineMap;
import com.caucho.jsp.JavaPage;
import com.caucho.jsp.PageContextImpl;
import com.caucho.jsp.QJspFactory;
import com.caucho.make.Dependency;
import com.caucho.make.PersistentDependency;
import com.caucho.util.CauchoSystem;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _counter__jsp extends JavaPage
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
      // A new tag instance is made for each request. setJspContext must come before doTag so the
      // tag writes into this request's output.
      _counter__tag counterTag = new _counter__tag();
      counterTag.setJspContext(pageContext);
      counterTag.doTag();
      out.write(_jsp_string1, 0, _jsp_string1.length);
    } catch (Throwable e) {
      // Any exception from the tag or the writes goes to handlePageException, and the finally
      // block returns the page context to the factory either way.
      pageContext.handlePageException(e);
    } finally {
      QJspFactory.freePageContext(pageContext);
    }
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
    if (_caucho_isDead)
      return true;
    if (CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;
    // Walks the dependency list back to front and stops at the first changed entry.
    for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
      Dependency depend = (Dependency) _caucho_depends.get(i);

      if (depend.isModified())
	return true;
    }

    return false;
  }

  public long _caucho_lastModified()
  {
    // Returns 0 regardless of the dependencies.
    return 0L;
  }

  public LineMap _caucho_getLineMap()
  {
    return _caucho_line_map;
  }

  public void destroy()
  {
      // Marking the page dead first makes _caucho_isModified return true after teardown.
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
    _caucho_line_map = new com.caucho.java.LineMap("_counter__jsp.java", "foo");
    _caucho_line_map.add("/counter.jsp", 11, 30);
    com.caucho.vfs.Depend depend;
    // Four dependencies are recorded: this JSP, the counter tag file, the toUnicode fragment and
    // the _counter__tag class. A change to any of them makes _caucho_isModified true.
    depend = new com.caucho.vfs.Depend(appDir.lookup("counter.jsp"), "kwdIAj7plgiRghEYpMYkWQ==", false);
    _caucho_depends.add(depend);
    depend = new com.caucho.vfs.Depend(appDir.lookup("WEB-INF/tags/counter.tag"), "QlH6+t7IRwHmQqeaYibfGw==", false);
    _caucho_depends.add(depend);
    depend = new com.caucho.vfs.Depend(appDir.lookup("WEB-INF/tags/toUnicode.tagf"), "sGyb57dvxvWl5NzWPH1nxA==", false);
    _caucho_depends.add(depend);
    _caucho_depends.add(new com.caucho.make.ClassDependency(_counter__tag.class, "eGTcgTVGXUNt8L3a3c+hPQ=="));
  }
  static {
    // Footer: it starts by closing the <small> element around the counter output, then lists links
    // to the other sample applications.
    _jsp_string1 = "</small><!-- 訪客計數 -->\r\n</font><br>\r\n<font color=\"brown\">\r\n<b>JSP應用實例探討</b><br><br></font>\r\n| <a href=\"guestbook/guestbook.htm\">留言簿</a>\r\n| <a href=\"chatroom/chatroom.htm\">聊天室</a>\r\n| <a href=\"postcard/postcard.htm\">電子賀卡</a> |\r\n<font color=\"#FF99CC\"><br><br>\r\n<b>網頁資料庫實例探討<b><br><br></font>\r\n| <a href=\"login/access/login.jsp\">登入管理(Access)</a>\r\n| <a href=\"login/mysql/login.jsp\">登入管理(MySQL)</a> |<br>\r\n| <a href=\"bbs/access/bbs.jsp\">電子佈告欄(Access)</a>\r\n| <a href=\"bbs/mysql/bbs.jsp\">電子佈告欄(MySQL)</a> |<br>\r\n| <a href=\"shop/access/shop.jsp\">網路商店(Access)</a>\r\n| <a href=\"shop/mysql/shop.jsp\">網路商店(MySQL)</a> |<br>\r\n| <a href=\"poll/access/poll.jsp\">投票系統(Access)</a>\r\n| <a href=\"poll/mysql/poll.jsp\">投票系統(MySQL)</a> |<br>\r\n<hr>\r\n</center>\r\n</body>\r\n</html>\r\n".toCharArray();
    // Header ending in an open <small> element that wraps the counter tag's output.
    _jsp_string0 = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gcounter.jsp -->\r\n\r\n\r\n<html>\r\n<head><title>counter.jsp</title></head>\r\n<body bgcolor=\"#CCFF88\">\r\n<center>\r\n<font color=\"green\">\r\n<h2>JSP 2.0網頁製作徹底研究</h2><hr></font>\r\n<font color=\"red\">\r\n<small>".toCharArray();
  }
}
