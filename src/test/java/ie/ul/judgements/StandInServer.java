package ie.ul.judgements;

import ie.ul.judgements.server.JudgementServer;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in study server on a free port and points the app's judgement.server setting
 * at it for the length of one test.
 */
public class StandInServer extends ExternalResource {
    public JudgementServer server;
    private final int blocks;

    public StandInServer(int blocks) {
        this.blocks = blocks;
    }

    @Override
    protected void before() throws Throwable {
        server = new JudgementServer(0, blocks, 2, 60, null);
        server.start();
        System.setProperty("judgement.server", server.address());
    }

    @Override
    protected void after() {
        System.clearProperty("judgement.server");
        server.stop();
    }

    /** Lines of the stand-in's log for one resource. */
    public java.util.List<String> received(String resource) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (String line : server.log()) {
            if (line.startsWith("{\"resource\":\"" + resource + "\"")) {
                lines.add(line);
            }
        }
        return lines;
    }
}
