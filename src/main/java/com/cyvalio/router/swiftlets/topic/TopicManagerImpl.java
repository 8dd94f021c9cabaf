/*
 * Keeps durable subscriber definitions in a file as one serialized HashMap, read by loadDurables
 * and written whole by saveDurables. The file name comes from the durablestore.file property of
 * the configuration passed to startup. Both methods fail until that configuration is stored.
 */
package com.cyvalio.router.swiftlets.topic;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.swiftlet.SwiftletException;
import com.cyvalio.swiftlet.topic.TopicManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * concrete implementation of the topic manager swiftlet
 */
public class TopicManagerImpl extends TopicManager {

    /**
     * Configuration property: filename for durable subscriber store
     */
    static final String PROP_FILE_DURABLE_STORE = "durablestore.file";
    static final String PROP_TOPIC_NAMES = "topics.names";

    Configuration config = null;

    public Configuration getConfigurationTemplate() {
        return ConfigFactory.createTemplate();
    }

    private File getDurableStore() throws IOException {
        // Read on each call, so a changed property applies to the next load or save.
        String storeFilename = (String) config.getProperty(
                TopicManagerImpl.PROP_FILE_DURABLE_STORE).getValue();
        return new File(storeFilename);
    }

    protected HashMap loadDurables() throws IOException {
        HashMap durables = null;
        File durablesFile = this.getDurableStore();
        if (durablesFile.exists()) {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
                    durablesFile));
            try {
                // A ClassNotFoundException leaves durables null, so the method returns null;
                // IOException propagates after the stream closes.
                durables = (HashMap) ois.readObject();
            } catch (ClassNotFoundException ignored) {
            } finally {
                ois.close();
            }
        } else
            durables = new HashMap();
        return durables;
    }

    protected void saveDurables(HashMap durables) throws IOException {
        File durablesFile = this.getDurableStore();
        // FileOutputStream truncates an existing file, so every save rewrites the whole map.
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
                durablesFile));
        try {
            oos.writeObject(durables);
        } finally {
            oos.close();
        }
    }

    protected void startup(Configuration config) throws SwiftletException {
        // Assigned before super.startup, so any load or save made from there finds the
        // configuration set.
        this.config = config;
        super.startup(config);
    }
}
