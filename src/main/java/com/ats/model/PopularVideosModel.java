package com.ats.model;

/** The popular-video player's model; the player only declares a field of this type. */
public class PopularVideosModel {
}
