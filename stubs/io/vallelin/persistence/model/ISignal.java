// Stand-in for the location SDK's radio-signal model interface (implemented by the bundled SignalEntity).
package io.vallelin.persistence.model;

public interface ISignal {
    String getMac();

    String getName();

    String getTech();

    Integer getRssi();

    Long getLoc_at();

    Long getStart_run_time();
}
