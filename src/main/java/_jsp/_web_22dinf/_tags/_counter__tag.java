/*
 * Renders a visit counter. On a session's first request it reads a number from a text file under
 * the web application's real path, stores that number in the session and writes the incremented
 * value back. Later requests in the same session reuse the stored number. The number is
 * zero-padded to eight characters and each digit is printed as an image tag, with a message
 * instead when the file is missing or not numeric. The other members give the container tag
 * metadata and a dependency list, filled by init, that _caucho_isModified checks.
 */
package _jsp._web_22dinf._tags;

import com.caucho.config.ConfigException;
import com.caucho.jsp.PageContextWrapper;
import com.caucho.jsp.QJspException;
import com.caucho.jsp.cfg.TldTag;
import com.caucho.jsp.java.JspTagSupport;
import com.caucho.jsp.java.TagInfoExt;
import com.caucho.make.PersistentDependency;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagInfo;

public class _counter__tag extends JspTagSupport {
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_line_map;
  // Packs each character back into raw bytes (two bytes for chars >= 256)
  // and decodes them with the platform charset.
  String toUnicode(String s)
  {
    if(s==null || s.length()==0)return null;
  // The buffer holds one byte per char, while counter tracks the bytes actually filled, so the
  // returned String covers only buffer[0..counter).
  byte buffer[] = new byte[s.length()]; 
  int counter=0; 
  for(int i=0;i<s.length();i++) { 
  if(s.charAt(i)>=256) { 
  char ch = s.charAt(i); 
  byte charBytes[] = (""+ch).getBytes(); 
  buffer[counter++] = charBytes[0]; 
  buffer[counter++] = charBytes[1]; 
  }else { 
  buffer[counter++] = (byte)s.charAt(i); 
  } 
  } 
    return new String(buffer,0,counter);
  }
  public void doTag()
    throws JspException, java.io.IOException
  {
    // Wrapping the JspContext exposes the request, session, application and out objects used
    // below.
    PageContextWrapper pageContext = PageContextWrapper.create(getJspContext());
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
    HttpSession session = pageContext.getSession();
    ServletContext application = pageContext.getServletContext();
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    try {
      out.write(_jsp_string0, 0, _jsp_string0.length);
String fileName = "WEB-INF/tags/counter.txt";
String content = "";

// Resolves the counter file against the deployed application directory by prefixing "/" to the
// relative name.
String path = application.getRealPath("/"+fileName);
try
{
	BufferedReader in;
	// A null "visited" attribute marks the session's first request, which is the only case that
	// touches the file.
	if(session.getAttribute("visited")==null)
	// One session at a time reads and rewrites the file, so concurrent first requests lose no count.
	synchronized (_counter__tag.class)
	{
		in = new BufferedReader(new FileReader(path));
		content = in.readLine();
		// The reader is closed before the parse, which may throw, and before FileWriter truncates
		// and rewrites the same path.
		in.close();
		// An empty file makes readLine return null, and parseInt then throws
		// NumberFormatException, which the handler below reports.
		int counter = Integer.parseInt(content);
		//此處取出資後
		session.setAttribute("visited",counter);
		//此處才寫檔
		counter++;
		// The session keeps the value read, say 41, while the file gets 42 for the next new
		// session.
		FileWriter writer = new FileWriter(path);
		writer.write(counter+"\n");
		writer.close();
	}
	else
	{
		// The stored Integer is turned back into decimal text so it can be padded like file
		// content.
		content = session.getAttribute("visited").toString();
	}
	String zeros = "";
	// For "42" (length 2) the loop adds six zeros, giving "00000042"; content longer than eight
	// chars gets no zeros.
	for(int i=0;i<(8-content.length());i++)
		zeros+="0";
	content = zeros+content;
	out.print(toUnicode("\u00a5\u00d8\u00abe\u00aa\u00ba\u00b3X\u00ab\u00c8\u00adp\u00bc\u00c6<br>"));
	// Each of the first eight chars picks an image named after itself, e.g. '4' gives
	// images\4.gif.
	for(int i=0;i<8;i++)
	{
		char ch = content.charAt(i);
		out.print("<img src=\"images\\"+ch+".gif\">");
	}
}
catch(FileNotFoundException fnfe)
{
	// FileReader throws this when the counter file does not exist at the resolved path.
	out.print(toUnicode("\u00adp\u00bc\u00c6\u00c0\u00c9\u00ae\u00d7\u00a4\u00a3\u00a6s\u00a6b.....<br>"));
}
catch(NumberFormatException nfe)
{
	out.print(toUnicode("\u00adp\u00bc\u00c6\u00aa\u00ba\u00ae\u00e6\u00a6\u00a1\u00a4\u00a3\u00a5\u00bf\u00bdT, \u00a4\u00a3\u00acO\u00bc\u00c6\u00ad\u00c8.....<br>"));
}

      out.write(_jsp_string1, 0, _jsp_string1.length);
      return;
    } catch (Throwable e) {
      // IOExceptions propagate unchanged; every other Throwable is wrapped into a JspException.
      if (e instanceof IOException)
        throw (IOException) e;
      else
        throw QJspException.createJspException(e);
    }
  }

  /**
   * Builds tag metadata with name "test", "scriptless" body content, and the current dependency
   * list.
   */
  public TagInfo _caucho_getTagInfo() throws ConfigException
  {
    TldTag tag = new TldTag();
    tag.setName("test");
    return new TagInfoExt(tag.getName(), getClass().getName(),
                          "scriptless", "A sample tag",
                          null, null,
                          tag.getAttributes(), tag.getDisplayName(),
                          tag.getSmallIcon(), tag.getLargeIcon(),
                          tag.getVariables(), false, _caucho_depends);
  }

  public String _caucho_getDynamicAttributes()
  {
    return null;
  }

  /**
   * Template text written before and after the counter output.
   */
  private static final char []_jsp_string0;
  private static final char []_jsp_string1;
  static {
    _jsp_string0 = "<!-- \u00bc\u00d0\u00c5\u00d2\u00c0\u00c9\u00a1Gcounter.tag -->\r\n\r\n".toCharArray();
    _jsp_string1 = "\r\n<!-- \u00bc\u00d0\u00c5\u00d2\u00c0\u00c9\u00a1GtoUnicode.tagf -->\r\n\r\n".toCharArray();
  }

  /**
   * Shared by _caucho_addDepend, init and _caucho_isModified.
   */
  private java.util.ArrayList _caucho_depends = new java.util.ArrayList();
  public java.util.ArrayList _caucho_getDependList() { return _caucho_depends; }
  @Override
  public void _caucho_addDepend(PersistentDependency depend)
  { super._caucho_addDepend(depend); _caucho_depends.add(depend); }

  /**
   * Returns true if the tag is marked dead, if the runtime version id differs from the constant,
   * or if any registered dependency reports a change.
   */
  public boolean _caucho_isModified()
  {
    if (_caucho_isDead) return true;
    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L) return true;
    for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
      com.caucho.make.Dependency depend = (com.caucho.make.Dependency) _caucho_depends.get(i);
      if (depend.isModified()) return true;
    }
    return false;
  }

  public long _caucho_lastModified() { return 0; }

  public com.caucho.java.LineMap _caucho_getLineMap()
  { return _caucho_line_map; }

  /**
   * Maps lines of this class to lines in counter.tag and toUnicode.tagf, then registers both files
   * as dependencies.
   */
  public void init(com.caucho.java.LineMap lineMap, com.caucho.vfs.Path appDir)
    throws javax.servlet.ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    mergePath.addClassPath(((com.caucho.loader.DynamicClassLoader) getClass().getClassLoader()).getResourcePathSpecificFirst());
    _caucho_line_map = new com.caucho.java.LineMap("_counter__tag.java", "foo");

    _caucho_line_map.add("/WEB-INF/tags/toUnicode.tagf", 3, 14);
    _caucho_line_map.add("/WEB-INF/tags/counter.tag", 3, 50);
    _caucho_line_map.add("/WEB-INF/tags/toUnicode.tagf", 3, 93);
    com.caucho.vfs.Depend depend;
    // Each Depend pairs a source path with a digest string, which lets isModified detect edits to
    // that file.
    depend = new com.caucho.vfs.Depend(appDir.lookup("WEB-INF/tags/counter.tag"), "QlH6+t7IRwHmQqeaYibfGw==", false);
    _caucho_depends.add(depend);
    depend = new com.caucho.vfs.Depend(appDir.lookup("WEB-INF/tags/toUnicode.tagf"), "sGyb57dvxvWl5NzWPH1nxA==", false);
    _caucho_depends.add(depend);
  }
}
