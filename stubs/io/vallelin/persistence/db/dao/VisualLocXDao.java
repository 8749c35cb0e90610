// Stand-in for the location SDK's location-fix DAO contract (implemented by the bundled VisualLocXDao_Impl).
package io.vallelin.persistence.db.dao;

import android.arch.lifecycle.LiveData;

import io.vallelin.persistence.db.entity.VisualLocXEntity;

import java.util.List;
import java.util.Set;

public interface VisualLocXDao {
    void insertAll(List<VisualLocXEntity> visualLocXEntities);

    void insert(VisualLocXEntity visualLocXEntity);

    void deleteAll(List<VisualLocXEntity> visualLocXEntities);

    void delete(VisualLocXEntity visualLocXEntity);

    VisualLocXEntity loadVisualLocXEntity(long locatedAt);

    LiveData<VisualLocXEntity> loadLiveVisualLocXEntity(long locatedAt);

    int countVisualLocXAtTimes(Set<Long> locsAt);

    List<VisualLocXEntity> loadVisualLocXAtTimes(Set<Long> locsAt);

    int countVisualLocXEntities();

    List<VisualLocXEntity> loadVisualLocXEntities(long limit);

    LiveData<List<VisualLocXEntity>> loadLiveVisualLocXEntities(long limit);

    int countVisualLocXEarlierThanLocAt(long locatedAt);

    List<VisualLocXEntity> loadVisualLocXEarlierThanLocAt(long locatedAt, int limit);

    LiveData<List<VisualLocXEntity>> loadLiveVisualLocXEarlierThanLocAt(long locatedAt, int limit);

    LiveData<List<VisualLocXEntity>> loadLocationsWithDatesBetween(long startDate, long endDate, int limit);
}
