package com.valtetro.ets.wikidue.database;

import com.valtetro.ets.wikidue.data.Course;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * A session over the database, with its own identity scope (entity cache) for CourseDao.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig courseDaoConfig;

    private final CourseDao courseDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        courseDaoConfig = daoConfigMap.get(CourseDao.class).clone();
        courseDaoConfig.initIdentityScope(type);

        courseDao = new CourseDao(courseDaoConfig, this);

        registerDao(Course.class, courseDao);
    }

    /** Drops the cached entities, so later queries read the rows again. */
    public void clear() {
        courseDaoConfig.clearIdentityScope();
    }

    public CourseDao getCourseDao() {
        return courseDao;
    }
}
