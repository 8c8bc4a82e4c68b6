package com.talnemex.iotmppdata

/** Marker for the IoT models that may be passed where java.io.Serializable is expected. */
interface ISerializable : java.io.Serializable
