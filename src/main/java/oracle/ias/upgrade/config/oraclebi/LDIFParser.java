package oracle.ias.upgrade.config.oraclebi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A very simple lightweight parser for LDAP file contents.
 *
 * Each record field is expected on a single line.
 */
class LDIFParser
{
  /**
   * Prefixes are matched case-sensitively at line start, including the space. Folded continuation
   * lines and all other attributes are ignored.
   */
  private static final String START_IDENTIFIER            = "dn: ";
  private static final String UNIQUE_MEMBER_IDENTIFIER    = "uniquemember: ";
  private static final String DESCRIPTION_IDENTIFIER      = "description: ";

  /**
   * Groups stay mutable after parsing. The parent set is the live set filled by the parser.
   */
  public static class Group
  {
    private String      _name;
    String              _description;
    Set<String>         _parentGroups;

    /**.
     * Group constructor.
     *
     * @param name group name.
     */
    Group(String name)
    {
      _name = name;
      _parentGroups = new HashSet<String>();
      _description = "";
    }

    /**.
     * @return our LDAP group name.
     */
    final public String getName()
    {
      return _name;
    }

    /**.
     * @return The description of the group.
     */
    final public String getDescription()
    {
      return _description;
    }

    /**.
     * @return The group to which we are a member.
     */
    final public Set<String> getParentGroups()
    {
      return _parentGroups;
    }
  }

  // Member variables.
  private Map<String, Group>      _groups = new HashMap<String, Group>();
  private String                  _currentGroup = "";

  /**.
   * Create a parser from a file.
   *
   * @param filename file.
   * @throws BIUpgradeException BIUpgrade exception
   */
  static LDIFParser fromFile(String filename)  throws BIUpgradeException
  {
    // The whole file is read into memory as UTF-8 before any parsing starts.
    List<String> contents = new ArrayList<String>();

    BufferedReader br = null;
    try
    {
      String strLine;

      // Open the LDIF file
      try
      {
        br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF8"));
      }
      catch (FileNotFoundException e)
      {
        throw new BIUpgradeException(e);
      }
      catch (UnsupportedEncodingException e)
      {
        throw new BIUpgradeException(e);
      }

      // Read File Line By Line
      try
      {
        strLine = br.readLine();
        while (strLine != null)
        {
          contents.add(strLine);
          strLine = br.readLine();
        }
      }
      catch (IOException e)
      {
        throw new BIUpgradeException(e);
      }
    }
    finally
    {
      if (br != null)
      {
        try
        {
          br.close();
        }
        catch (Exception e)
        {
        }
      }
    }

    return new LDIFParser(contents);
  }

  /**.
   * Create the parser.
   *
   * @param contents contents of the LDAP file.
   */
  LDIFParser(List<String> contents)
  {
    for (String line : contents)
    {
      if (line.startsWith(START_IDENTIFIER))
      {
        startIdentifier(line);
      }
      else if (line.startsWith(UNIQUE_MEMBER_IDENTIFIER))
      {
        uniqueMemberIdentifier(line);
      }
      else if (line.startsWith(DESCRIPTION_IDENTIFIER))
      {
        descriptionIdentifier(line);
      }
    }
  }

  /**.
   * @return A list of all the unique name groups.
   */
  List<Group> getAllGroups()
  {
    // Returns an unmodifiable list in HashMap order. The Group objects in it are shared with the
    // parser.
    List<Group> list = new ArrayList<Group>(_groups.values());
    return Collections.unmodifiableList(list);
  }

  /**.
   * Add a group to the collection.
   *
   * @param identifier group.
   */
  private void addGroup(String identifier)
  {
    if (!_groups.containsKey(identifier))
    {
      _groups.put(identifier, new Group(identifier));
    }
  }

  /**.
   * Process a start identifier (i.e. a new group).
   *
   * @param line  line to parse.
   */
  private void startIdentifier(final String line)
  {
    // This is reset on every dn line, so attributes of non-group entries never reach the previous
    // group. Only a DN whose first ou is groups starts a group, e.g. dn: cn=Admins,ou=groups,dc=x
    // starts Admins.
    _currentGroup = "";

    final String ou = getToken(line, "ou");
    if (ou.equals("groups"))
    {
      _currentGroup = getToken(line, "cn");
      if (!_currentGroup.isEmpty())
      {
        // Ensure the group is in our collection:
        addGroup(_currentGroup);
      }
    }

  }

  /**.
   * Group description.
   *
   * @param line contents of line.
   */
  private void descriptionIdentifier(final String line)
  {
    if (_currentGroup.isEmpty())
    {
      return;
    }

    // A current group always has a map entry from startIdentifier. A later description line
    // replaces an earlier one.
    _groups.get(_currentGroup)._description = line.substring(DESCRIPTION_IDENTIFIER.length());
  }

  /**.
   * This line of the LDAP is our parentGroup!
   *
   * @param line line to read.
   */
  private void uniqueMemberIdentifier(final String line)
  {
    // A member counts only when its own DN has ou=groups. It is added even without a dn record of
    // its own and takes the enclosing group as a parent.
    String cn = getToken(line, "cn");
    String ou = getToken(line, "ou");

    if (_currentGroup.isEmpty())
    {
      return;
    }

    if (!ou.equals("groups"))
    {
      return;
    }

    // Ensure the child group is in our collection:
    addGroup(cn);

    // Our child gets a new parent:

    _groups.get(cn)._parentGroups.add(_currentGroup);
  }

  /**.
   * Get a specific token from the line.
   *
   * @param line line to query.
   * @param token token to retrieve.
   * @return the token's value, or an empty string if the token is absent.
   */
  private String getToken(final String line, String token)
  {
    // Finds the first occurrence of token=. The value runs to the next comma or the line end and
    // is not trimmed, e.g. cn in cn=Admins,ou=groups gives Admins.
    final int keyStartIndex = line.indexOf(token + "=");
    if (-1 == keyStartIndex)
    {
      return "";
    }

    final int keyEndIndex = keyStartIndex + token.length() + 1;
    int valueEndIndex = line.indexOf(',', keyEndIndex);
    if (-1 == valueEndIndex)
    {
      // Last component of the DN runs to the end of the line
      valueEndIndex = line.length();
    }
    return line.substring(keyEndIndex, valueEndIndex);
  }
}
