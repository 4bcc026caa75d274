/*
 * Holds the fixed directory and file names of the storage layout as public string constants. The
 * class has no behaviour, and INSTANCE is its single object because the private constructor allows
 * no other.
 */
package com.vallezo.android.sdk.path;

public final class PathConstant {

  /**
   * This is the only instance, since the constructor is private. Every member is a static
   * constant, so the names can be read without it.
   */
  public static final PathConstant INSTANCE = new PathConstant();
  public static final String APP_DIR_NAME = "app";
  /**
   * The leading dot follows the Unix convention for hidden entries.
   */
  public static final String FILE_LOCKS_NAME = ".locks";
  public static final String DATA_DIR_NAME = "data";
  public static final String DATA_REPOSITORY_DIR_NAME = "dataRepository";
  public static final String DOCUMENT_DIR_NAME = "document";
  /**
   * This name and NETDISK_DIR_NAME are capitalised, unlike the others. On case-sensitive storage
   * the exact case is part of the path.
   */
  public static final String BACKUP_DIR_NAME = "Backup";
  public static final String SHARE_RESOURCE_DIR_NAME = "shareResource";
  public static final String DOC_TAG_DIR_NAME = "docTag";
  public static final String PAGE_TAG_DIR_NAME = "pageTag";
  public static final String EXPORT_DIR_NAME = "export";
  public static final String EXPORT_USER_DATA = "userData";
  public static final String CONFIG_BACKUP_NAME = "config-backup";
  public static final String CONTENT_DIR_NAME = "content";
  public static final String EMBED_DATA_DIR_NAME = "embed";
  public static final String EMBED_PDF_DIR_NAME = "pdf";
  public static final String NETDISK_DIR_NAME = "NetDisk";
  public static final String JSON_DIR_NAME = "json";
  public static final String PB_DIR_NAME = "pb";
  public static final String COUCH_DATABASE_DIR_NAME = "couch";
  public static final String LOG_DIR_NAME = "log";
  public static final String TEMP_DIR_NAME = "temp";
  public static final String THUMBNAIL_DIR_NAME = "thumbnail";
  public static final String TEMPLATE_DIR_NAME = "template";
  public static final String COVER_DIR_NAME = "cover";
  public static final String SHAPE_DIR_NAME = "shape";
  public static final String ARCHIVED_SHAPE_DIR_NAME = "archivedShape";
  public static final String RECENT_DIR_NAME = "recent";
  public static final String LOCAL_CACHE_DIR_NAME = "cache";
  public static final String LOCAL_DOC_DIR_NAME = "doc";
  public static final String LOCAL_PAGE_DIR_NAME = "page";
  public static final String LOCAL_PAGE_MODEL_DIR_NAME = "pageModel";
  public static final String LOCAL_RESOURCE_DIR_NAME = "resource";
  public static final String LOCAL_EXCERPT_DIR_NAME = "excerpt";
  public static final String LOCAL_NOTE_DIR_NAME = "note";
  public static final String LOCAL_LINK_DIR_NAME = "link";
  public static final String LOCAL_TEMPLATE_RES_NAME = "templateRes";
  public static final String LOCAL_FONT_NAME = "font";
  public static final String LOCAL_COVER_RES_NAME = "coverRes";
  public static final String LOCAL_EXTRA_DIR_NAME = "extra";
  public static final String LOCAL_STASH_DIR_NAME = "stash";
  public static final String LOCAL_TAG_DIR_NAME = "tag";
  public static final String OSS_BOOK_DIR_NAME = "book";
  /**
   * This holds the same string as LOCAL_RESOURCE_DIR_NAME, as OSS_THUMBNAIL_DIR_NAME does with
   * THUMBNAIL_DIR_NAME and OSS_POINT_DIR_NAME with LOCAL_POINT_DIR_NAME. Changing one of a pair
   * does not change the other.
   */
  public static final String OSS_RESOURCE_DIR_NAME = "resource";
  public static final String OSS_POINT_DIR_NAME = "point";
  public static final String OSS_THUMBNAIL_DIR_NAME = "thumbnail";
  public static final String LOCAL_POINT_DIR_NAME = "point";
  public static final String LOCAL_EXCERPT_COLLECTION_DIR_NAME = "excerptCollection";
  public static final String LOCAL_VIRTUAL_DIR_NAME = "virtual";

  private PathConstant() {
  }

}
