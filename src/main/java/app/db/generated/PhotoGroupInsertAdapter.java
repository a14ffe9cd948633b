/*
 * Inserts or replaces photo group rows, binding an entity's id, group type text, photo id string
 * and timestamp to the four placeholders in column order.
 */
package app.db.generated;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calvalio.photocleaner.data.db.PhotoDatabase_Impl;
import com.calvalio.photocleaner.data.db.entity.PhotoGroupEntity;
import com.calvalio.photocleaner.data.model.GroupType;

public final class PhotoGroupInsertAdapter extends EntityInsertionAdapter {
  public PhotoGroupInsertAdapter(final PhotoGroupDao dao, final PhotoDatabase_Impl database) {
    super(database);
    this.dao = dao;
  }

  public final PhotoGroupDao dao;

  @Override
  public String createQuery() {
    // nullif(?, 0) turns a bound groupId of 0 into NULL, while any other value, such as 5, passes
    // through unchanged.
    return "INSERT OR REPLACE INTO `photo_groups` (`groupId`,`groupType`,`photoIds`,`lastUpdated`) VALUES (nullif(?, 0),?,?,?)";
  }

  @Override
  public void bind(final SupportSQLiteStatement statement, final Object entity) {
    final PhotoGroupEntity _entity = (PhotoGroupEntity) entity;
    statement.bindLong(1, _entity.getGroupId());
    final GroupType groupType = _entity.getGroupType();
    // The type is bound with bindString and no null check, so the conversion has to produce a
    // non-null string.
    final String groupTypeName = PhotoGroupDao.groupTypeToString(groupType);
    statement.bindString(2, groupTypeName);
    if (_entity.getPhotoIds() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, _entity.getPhotoIds());
    }
    statement.bindLong(4, _entity.getLastUpdated());
  }
}
