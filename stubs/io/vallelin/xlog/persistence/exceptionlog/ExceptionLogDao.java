// Stand-in for the location SDK's crash-log DAO contract (implemented by the bundled ExceptionLogDao_Impl).
package io.vallelin.xlog.persistence.exceptionlog;

import io.vallelin.xlog.data.ExceptionLog;

import java.util.List;

public interface ExceptionLogDao {
    void insert(ExceptionLog exceptionLog);

    void deleteExceptionLogs(List<ExceptionLog> exceptionLogs);

    ExceptionLog getExceptionLog(String error);

    List<ExceptionLog> getExceptionLogs(int limit, boolean fatal, boolean uncaught);
}
