package com.pelverio.goCatch.rewards.model;

import org.threeten.bp.f;

/**
 * Subclasses extend it raw, so their getValue() returns Object, not T.
 */
public abstract class Entry<T> {
  protected String name;
  protected f date;

  public abstract T getValue();

  public f getDate() {
    return date;
  }

}
