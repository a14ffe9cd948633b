/*
 * Adapts a PhotoBucketDao and a list into a one-argument function whose argument is the coroutine
 * Continuation, and forwards all three to PhotoDaoHelpers.deletePhotosFromBuckets.
 */
package app.db.generated;

import com.calvalio.photocleaner.data.db.dao.PhotoDaoHelpers;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class DaoInvokeFunction implements Function1<Object, Object> {
  public DaoInvokeFunction(final PhotoBucketDao dao, final List ids) {
    this.dao = dao;
    this.ids = ids;
  }

  public final PhotoBucketDao dao;

  public final List ids;

  @Override
  public Object invoke(final Object p1) {
    return PhotoDaoHelpers.deletePhotosFromBuckets(dao, ids, (Continuation) p1);
  }
}
