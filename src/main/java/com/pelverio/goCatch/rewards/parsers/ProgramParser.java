/*
 * Builds a Benefit from the JSON keys id, name, description and full-description, skipping any
 * that are absent. optInt truncates a fractional id, so 3.7 becomes 3.
 */
package com.pelverio.goCatch.rewards.parsers;

import com.pelverio.goCatch.rewards.model.Benefit;

import org.json.JSONObject;

public class ProgramParser {

  public static Benefit parse(JSONObject json) {
    Benefit program = new Benefit();

    if (!json.isNull("id")) {
      program.setId(json.optInt("id"));
    }

    if (!json.isNull("name")) {
      program.setName(json.optString("name"));
    }

    if (!json.isNull("description")) {
      program.setDescription(json.optString("description"));
    }

    if (!json.isNull("full-description")) {
      program.setFullDescription(json.optString("full-description"));
    }

    return program;
  }
}
