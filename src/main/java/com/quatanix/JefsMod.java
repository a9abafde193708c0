/*
 * Fabric entry point; supplies the MOD_ID used for the logo texture and key category ids, and logs
 * one line on start.
 */
package com.quatanix;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JefsMod implements ModInitializer {
	public static final String MOD_ID = "jefsmod";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("PurrCast initialized successfully!");
	}
}
