// Stand-in for the platform's design metadata of a form.
package kd.bos.metadata.form;

import kd.bos.metadata.DesignMeta;

public class DesignFormMeta extends DesignMeta {
}
