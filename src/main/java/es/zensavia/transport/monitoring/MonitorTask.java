package es.zensavia.transport.monitoring;

import java.io.File;

// The agent's periodic report: the monitoring ReportTask over its home, host and port, and sections.
public class MonitorTask extends ReportTask {

    public MonitorTask(File directory, String host, boolean flag, long period, String[] sections) {
        super(directory, host, flag, sections);
    }

    public MonitorTask(File directory, String host, String path, boolean secure, long period, boolean flag, String[] sections) {
        this(directory, host, flag, period, sections);
    }
}
