/*
 * Serves a fixed HTML page telling the visitor to sign in first, with a link to login.jsp.
 * _jspService allocates a page context with a session, writes the stored characters, and frees the
 * context in every case.
 */
package _jsp._login._mysql;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

/**
 * Page that index.jsp sends a visitor to who has not signed in.
 */
public class _error__jsp extends com.caucho.jsp.JavaPage
{
  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
    throws java.io.IOException, ServletException
  {
    com.caucho.jsp.PageContextImpl pageContext =
      com.caucho.jsp.QJspFactory.allocatePageContext(
        this, _caucho_getApplication(), request,
        response, null, request.getSession(true), 8192, true);
    JspWriter out = pageContext.getOut();
    response.setContentType( "text/html; charset=MS950" );

    try {
      // Any failure while writing goes to handlePageException, and the finally block returns the
      // context to the factory even then.
      out.write(_jsp_string0, 0, _jsp_string0.length);
    } catch (Throwable e) {
      pageContext.handlePageException(e);
    } finally {
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }

  private static final char []_jsp_string0;
  static {
    // Built once when the class loads and shared by every request; the write sends its whole
    // length.
    _jsp_string0 = "<html>\r\n<head><title>error.jsp</title></head>\r\n<body bgcolor=\"#99FFBB\">\r\n<center><h2>尚未登入</h2><hr>\r\n<font color=\"red\">請先登入網站!</font><br>\r\n<a href=\"login.jsp\">登入網站</a>\r\n</center>\r\n</body>\r\n</html>".toCharArray();
  }
}
