/*
 * Shows one e-card. It reads the Cardid request parameter and scans the tab-separated file
 * postcard/postcard.list under the application's real path. For each line whose first field equals
 * Cardid, it writes a table with the date, recipient, sender, message and picture, taken from
 * fields 6, 4, 1, 3 and 5. If the file is missing or no line matches, an error line is written
 * instead. escapeHtml escapes each field before output, and init registers the page file as a
 * dependency for the reload check in _caucho_isModified.
 */
package _jsp._postcard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class _pickup__jsp extends com.caucho.jsp.JavaPage
{
  /**
   * Set by destroy and read by _caucho_isModified, which then reports the page as modified.
   */
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_lineMap;

  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
    throws java.io.IOException, javax.servlet.ServletException
  {
    javax.servlet.http.HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    com.caucho.jsp.PageContextImpl pageContext = com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    getServletConfig();

    response.setContentType("text/html; charset=MS950");
    // Set before Cardid is read, so the parameter is decoded as MS950.
    request.setCharacterEncoding("ms950");

    try {
      out.write(_caucho_text_0, 0, _caucho_text_0.length);
{

	String Cardid = request.getParameter ("Cardid");

	String datafile = "postcard/postcard.list";
	// Stays 0 unless some line matches; it is checked after the scan to report an unknown card
	// number.
	int found = 0;
	// getRealPath maps the web path, relative to the application root, to a file on disk.
	String filePath = application.getRealPath("/" + datafile);
	File file = new File(filePath);
	if (file.exists()) {
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
		String szStr;
		while ((szStr = in.readLine()) != null) {
			// Fields are separated by tabs; field 0 holds the card number compared with Cardid.
			String postcardData[] = szStr.split("\t");
			// Every matching line is rendered, so a number that appears on two lines produces two
			// cards.
			if (postcardData[0].equals(Cardid)) {
				found = 1;

      out.write(_caucho_text_1, 0, _caucho_text_1.length);
      out.print(escapeHtml(postcardData[6]));
      out.write(_caucho_text_2, 0, _caucho_text_2.length);
      out.print(escapeHtml(postcardData[4]));
      out.write(_caucho_text_3, 0, _caucho_text_3.length);
      out.print(escapeHtml(postcardData[1]));
      out.write(_caucho_text_4, 0, _caucho_text_4.length);
      // After escaping, the encoded form of <br> is turned back into a real tag, so stored line
      // breaks render while any other markup stays text; e.g. hi<br><b> becomes hi<br>&lt;b&gt;.
      out.print(escapeHtml(postcardData[3]).replace("&lt;br&gt;", "<br>"));
      out.write(_caucho_text_5, 0, _caucho_text_5.length);
      // This field is placed after images\ inside the img src attribute, so the quote escaping
      // keeps it within the attribute.
      out.print(escapeHtml(postcardData[5]));
      out.write(_caucho_text_6, 0, _caucho_text_6.length);
			}
		}
		in.close();
		} finally { in.close(); }
	} else {
		// For a missing file its path is printed; found is still 0, so the card-not-found line
		// follows as well.
		out.print("檔案: [" + file + "]不存在!<br>");
   }
   if (found == 0)	{
	out.print("賀卡卡號: [" + escapeHtml(Cardid) + "]不存在!<br>");
   }

}
      out.write(_caucho_text_7, 0, _caucho_text_7.length);
    } catch (Throwable e) {
      // Any failure while reading the file or writing output is passed to the page context's error
      // handling.
      pageContext.handlePageException(e);
    } finally {
      // Runs on every path, so the page context is released even after an exception.
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }

  // escapes text for use inside HTML
  private static String escapeHtml(String text)
  {
	if (text == null)
		return null;
	// & is replaced first so that the ampersands in entities added afterwards are not escaped
	// again; e.g. < becomes &lt;, not &amp;lt;.
	return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private java.util.ArrayList _caucho_depends = new java.util.ArrayList();

  public java.util.ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  public void _caucho_addDepend(com.caucho.make.PersistentDependency depend)
  {
    super._caucho_addDepend(depend);
    // Kept both in the parent class and in the local list that _caucho_isModified walks.
    _caucho_depends.add(depend);
  }

  /**
   * Returns true if the page was destroyed, if the runtime's version id differs from the fixed
   * value, or if any listed dependency changed; otherwise false.
   */
  public boolean _caucho_isModified()
  {
    if (_caucho_isDead) return true;
    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;
    for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
      com.caucho.make.Dependency depend;
      depend = (com.caucho.make.Dependency) _caucho_depends.get(i);

      if (depend.isModified()) {
        return true;
      }
    }
    return false;
  }

  public long _caucho_lastModified()
  {
    // Always 0, so no modification time is reported.
    return 0;
  }

  public com.caucho.java.LineMap _caucho_getLineMap()
  {
    return _caucho_lineMap;
  }

  public void destroy()
  {
      // The flag is set before the parent's destroy, so later reload checks report the page as
      // modified.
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
    com.caucho.loader.DynamicClassLoader loader;

    loader = (com.caucho.loader.DynamicClassLoader) getClass().getClassLoader();
    mergePath.addClassPath(loader.getResourcePathSpecificFirst());

    // Each add pairs a line of the page file with a line in this class, for _caucho_getLineMap to
    // return.
    _caucho_lineMap = new com.caucho.java.LineMap("_pickup__jsp.java", "foo");
    _caucho_lineMap.add("/postcard/pickup.jsp", 10, 30);
    _caucho_lineMap.add(39, 55);
    _caucho_lineMap.add(45, 61);
    _caucho_lineMap.add(48, 63);
    _caucho_lineMap.add(51, 65);

    com.caucho.vfs.Depend depend;
    // Registers postcard/pickup.jsp under the application directory, so editing that file makes
    // _caucho_isModified return true.
    depend = new com.caucho.vfs.Depend(appDir.lookup("postcard/pickup.jsp"), "eS8omPjarTTRnbksZDfC/g==", false);
    _caucho_depends.add(depend);
  }

  static final private char _caucho_text_0[] = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gpickup.jsp -->\r\n\r\n<html>\r\n<head><title>pickup.jsp</title></head>\r\n<body bgcolor=\"#CCFF88\">\r\n<center><font color=\"blue\">\r\n<h2>檢視電子賀卡</h2></font><hr>\r\n</center>\r\n".toCharArray();
  static final private char _caucho_text_1[] = "\r\n<center>\r\n<table border=\"1\">\r\n  <tr><td width=\"200\">\r\n     <small>\r\n     <font color=\"blue\"><b>日期</b>:</font>\r\n     <font color=\"red\">".toCharArray();
  static final private char _caucho_text_2[] = "<p></font>\r\n     <font color=\"blue\"><b>收件者</b>:</font>\r\n     <font color=\"red\"> ".toCharArray();
  static final private char _caucho_text_3[] = "<p></font>\r\n     <font color=\"blue\"><b>寄件者</b>:</font>\r\n     <font color=\"red\">".toCharArray();
  static final private char _caucho_text_4[] = "<p></font>\r\n     <font color=\"blue\"><b>訊息內容</b>:</font>\r\n     <font color=\"red\"><br><br>".toCharArray();
  static final private char _caucho_text_5[] = "</p></font>\r\n     </small>\r\n  </td>\r\n  <td><img src=\"images\\".toCharArray();
  static final private char _caucho_text_6[] = "\"></td>\r\n  </tr>\r\n</table>\r\n".toCharArray();
  static final private char _caucho_text_7[] = "\r\n<br>\r\n| <a href=\"postcard.htm\">寄送賀卡</a> |\r\n</center>\r\n</body>\r\n</html>".toCharArray();
}
