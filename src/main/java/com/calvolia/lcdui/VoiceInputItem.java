package com.calvolia.lcdui;

/**
 * An input row filled by speech; like a link it has a target, kept by Component.
 */
public class VoiceInputItem extends InputItem {
}
