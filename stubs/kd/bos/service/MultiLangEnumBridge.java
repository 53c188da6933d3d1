// Stand-in for the host platform's multi-language text bridge (the platform is not available here).
package kd.bos.service;

import kd.bos.dataentity.resource.ResManager;

/**
 * A localisable text given by its default text, resource key and project.
 */
public class MultiLangEnumBridge {
    private final String text;
    private final String key;
    private final String project;

    public MultiLangEnumBridge(String text, String key, String project) {
        this.text = text;
        this.key = key;
        this.project = project;
    }

    public String getDescription() {
        return ResManager.loadKDString(text, key, project);
    }
}
