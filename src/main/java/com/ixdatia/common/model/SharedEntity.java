/*
 * Adds a visibility level and a visibility group id, with a reset, to an entity.
 */
package com.ixdatia.common.model;

public interface SharedEntity extends Entity {
    public int getVisibility();
    public void setVisibility(int value);
    public void resetVisibility();

    public String getVisibilityGroup();
    public void setVisibilityGroup(String id);
}
