package com.ralneza.jojo.family.model;

/**
 * Reply body of rest/family/applyJoinFamily. Callers only check the status, so no field of the
 * body is read.
 */
public class ApplyJoinResult {
}
