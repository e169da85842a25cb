/*
 * Holds a string together with its UTF-8 URL-encoded form, wrapped as URI-ENCODED<...>. Instances
 * come only from the three static factories, and each factory picks the message thrown in a
 * BIUpgradeException if the encoding fails.
 */
package oracle.ias.upgrade.config.oraclebi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class URIEncodedStringForRPD
{
	private final String _uriEncoded;
	private final String _base;
	
	private URIEncodedStringForRPD (String base,TranslateString.NoParam errorMsg) throws BIUpgradeException
	{
		_base = base;
		
		String uriEncoded;
		try 
		{
			// URLEncoder turns spaces into '+' and escapes reserved characters, so "a b&c" becomes
			// URI-ENCODED<a+b%26c>.
			uriEncoded = "URI-ENCODED<" + URLEncoder.encode(base,"UTF-8") + '>';
			
		} catch (UnsupportedEncodingException e) 
		{		
		  throw new BIUpgradeException(new TranslateString(errorMsg));
		}
		
		_uriEncoded = uriEncoded;
	}
	
	/**
	 * String concatenation of an instance therefore embeds the encoded form, not the base string.
	 */
	public String toString()
	{
		return getURIEncodedString();
	}
	
	String getURIEncodedString()
	{
		return _uriEncoded;
	}
	
	String getBaseString()
	{
		return _base;
	}
	
	static URIEncodedStringForRPD encode10gAdminUserName(String s) throws BIUpgradeException
	{
		return new URIEncodedStringForRPD(s,TranslateString.NoParam.BIFNDN_ERROR_CONVERTING_ADMIN_USERNAME);
	}
	
	static URIEncodedStringForRPD encode10gAdminPassword(String s) throws BIUpgradeException
	{
		return new URIEncodedStringForRPD(s,TranslateString.NoParam.BIFNDN_ERROR_CONVERTING_ADMIN_PASSWORD);
	}
	
	static URIEncodedStringForRPD encode11gRPDPassword(String s) throws BIUpgradeException
	{
		return new URIEncodedStringForRPD(s,TranslateString.NoParam.BIFNDN_ERROR_CONVERTING_11G_RPD_PASSWORD);	
	}
}
