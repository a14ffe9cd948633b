/*
 * Supplies the SQL text for eleven reusable write statements, one for each id from 0 to 9 plus a
 * default for every other id.
 */
package app.db.generated;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class PhotoWriteStatement extends SharedSQLiteStatement {
  public PhotoWriteStatement(final RoomDatabase db, final int id) {
    super(db);
    this.id = id;
  }

  /** Selects which SQL statement this instance prepares. */
  public final int id;

  @Override
  public String createQuery() {
    // Callers bind values in the order the placeholders appear; for id 9 that is the new photoIds,
    // lastUpdated, groupType and then the old photoIds to match.
    switch (id) {
      case 0: {
        return "DELETE FROM photo_analyses";
      }
      case 1: {
        return "UPDATE photo_analyses SET lastUpdated = ? WHERE photoId = ?";
      }
      case 2: {
        // The line breaks and indentation inside this string are whitespace that SQLite ignores
        // while parsing.
        return "\n        UPDATE photo_analyses \n        SET hash = ?,\n            md5Hash = ?,\n            isBlackWhite = ?,\n            brightnessAvg = ?,\n            brightnessVar = ?,\n            lastUpdated = ?\n        WHERE photoId = ?\n    ";
      }
      case 3: {
        return "DELETE FROM photo_buckets";
      }
      case 4: {
        return "DELETE FROM similarity_matrix";
      }
      case 5: {
        return "UPDATE photo_buckets SET photoIds = ?, lastUpdated = ? WHERE bucketPrefix = ?";
      }
      case 6: {
        return "DELETE FROM photo_buckets WHERE bucketPrefix = ?";
      }
      case 7: {
        return "DELETE FROM photo_groups WHERE groupType = ?";
      }
      case 8: {
        return "DELETE FROM photo_groups";
      }
      case 9: {
        return "UPDATE photo_groups SET photoIds = ?, lastUpdated = ? WHERE groupType = ? AND photoIds = ?";
      }
      // Any id outside 0 to 9, negatives included, gets this group delete.
      default: {
        return "DELETE FROM photo_groups WHERE groupType = ? AND photoIds = ?";
      }
    }
  }
}
