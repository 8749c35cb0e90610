// Stand-in for the location SDK's beacon-capture DAO contract (implemented by the bundled BCaptureDao_Impl).
package io.vallelin.persistence.db.dao;

import io.vallelin.persistence.db.entity.BCaptureEntity;

import java.util.List;

public interface BCaptureDao {
    void insertAll(List<BCaptureEntity> bleActivities);

    void insert(BCaptureEntity bcapture);

    void deleteAll(List<BCaptureEntity> bleActivities);

    void delete(BCaptureEntity bleActivity);

    void deleteAllRowsInTable();

    int countBCaptures();

    List<BCaptureEntity> loadBCaptures(long count);

    int countBCapturesAtTime(long locationTime);

    List<BCaptureEntity> loadBCapturesAtTime(long locationTime, long count);

    int countDistinctTimes();

    List<Long> loadDistinctTimes(long count);

    int countBCapturesMatching(String uuid, String major, String minor);

    List<BCaptureEntity> loadBCapturesMatching(String uuid, String major, String minor, long count);
}
