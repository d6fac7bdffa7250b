/*
 * Serializable key/value row with an owning className and two timestamps, plus two enums that list
 * the allowed keys and namespaces. Callers check a raw string against either enum with isValid,
 * which matches case-insensitively. NAMESPACE.buildFullKey joins a namespace and a key into the
 * stored key by concatenating and upper-casing them. The constructors fill different subsets of
 * key, value and className, leaving the rest null.
 */
package vn.privanor.yosport.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class SysParam implements Serializable
{

  private static final long serialVersionUID = 1L;

  private Long id;

  private String key;

  private String value;

  private String className;

  private Timestamp createdTime;

  private Timestamp modifiedTime;

  public SysParam()
  {
  }

  public SysParam( String key )
  {
    this.key = key;
  }

  /**
   * Leaves key null, so callers must set it before the row can be looked up by key.
   */
  public SysParam( String value, String className )
  {
    this.value = value;
    this.className = className;
  }


  public SysParam( String key, String value, String className )
  {
    this.key = key;
    this.value = value;
    this.className = className;
  }

  public Long getId()
  {
    return id;
  }

  public void setId( Long id )
  {
    this.id = id;
  }

  public String getKey()
  {
    return key;
  }

  public void setKey( String key )
  {
    this.key = key;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue( String value )
  {
    this.value = value;
  }

  public Timestamp getCreatedTime()
  {
    return createdTime;
  }

  public void setCreatedTime( Timestamp createdTime )
  {
    this.createdTime = createdTime;
  }

  public Timestamp getModifiedTime()
  {
    return modifiedTime;
  }

  public void setModifiedTime( Timestamp modifiedTime )
  {
    this.modifiedTime = modifiedTime;
  }

  public String getClassName()
  {
    return className;
  }

  public void setClassName( String className )
  {
    this.className = className;
  }

  @Override
  public String toString()
  {
    return "SysParam [id=" + id + ", key=" + key + ", value=" + value
      + ", className=" + className + ", createdTime=" + createdTime
      + ", modifiedTime=" + modifiedTime + "]";
  }

  public enum KEY
  {

    MAIL_REPORT_RECIPIENTS( "MAIL_REPORT_RECIPIENTS" ),
    MAIL_REPORT_SENDER( "MAIL_REPORT_SENDER" );

    private final String value;

    KEY( String value )
    {
      this.value = value;
    }

    public String value()
    {
      return this.value;
    }

    /**
     * Compares case-insensitively, so "mail_report_sender" is valid; a null or unknown string
     * returns false, since equalsIgnoreCase(null) is false.
     */
    public static boolean isValid( String param )
    {
      boolean valid = false;
      for ( KEY item : values() )
      {
        if ( item.value().equalsIgnoreCase( param ) )
        {
          valid = true;
          break;
        }
      }
      return valid;
    }

    /**
     * Returns the stored string, which equals the constant's name for both keys.
     */
    @Override
    public String toString()
    {
      return this.value;
    }
  }

  public enum NAMESPACE
  {

    APP_ANDROID( "APP_ANDROID_" ),
    APP_IOS( "APP_IOS_" ),
    APP_WAP( "APP_WAP_" );

    private final String value;

    NAMESPACE( String value )
    {
      this.value = value;
    }

    public String value()
    {
      return this.value;
    }

    /**
     * Each stored value ends in an underscore, so "app_ios_" is valid but "APP_IOS" is not; null
     * returns false.
     */
    public static boolean isValid( String namespace )
    {
      boolean valid = false;
      for ( NAMESPACE item : values() )
      {
        if ( item.value().equalsIgnoreCase( namespace ) )
        {
          valid = true;
          break;
        }
      }
      return valid;
    }

    /**
     * Calculate full key for SysParam table: namespace followed by key, upper-cased
     *
     * @param namespace
     * @param key
     * @return
     */
    public static String buildFullKey( String namespace, String key )
    {
      // Takes plain strings, not enum constants, so pass NAMESPACE.value() or toString(). Example:
      // "APP_ANDROID_" with "mail_report_sender" gives "APP_ANDROID_MAIL_REPORT_SENDER". A null
      // namespace or key throws NullPointerException from concat.
      return namespace.concat( key ).toUpperCase();
    }

    @Override
    public String toString()
    {
      return value;
    }
  }
}
