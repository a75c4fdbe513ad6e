/*
 * Stand-in for Umeng update's com.umeng.update.UpdateResponse, written for this project: the details
 * of an available update. The stand-in never finds one, so it carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
