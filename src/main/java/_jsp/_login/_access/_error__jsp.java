package _jsp._login._access;

/**
 * The same page as /login/mysql/error.jsp.
 */
public class _error__jsp extends _jsp._login._mysql._error__jsp
{
}
