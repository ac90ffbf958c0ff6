/*
 * Base for point entries: a name, a date, and a value typed by the subclass.
 */
package com.pelverio.goCatch.rewards.model;

import org.threeten.bp.LocalDateTime;

public abstract class Entry<T> {
  protected String name;
  protected LocalDateTime date;

  public abstract T getValue();

  public LocalDateTime getDate() {
    return date;
  }

}
