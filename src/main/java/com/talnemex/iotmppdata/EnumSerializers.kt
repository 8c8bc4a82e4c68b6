package com.talnemex.iotmppdata

import com.talnemex.iotmppdata.data.IotModel
import com.talnemex.iotmppdata.data.Trigger
import com.talnemex.iotmppdata.data.Widget

/** IotModel by key; an unknown model reads as UNDEFINED. */
object IotModelSerializer : EnumSerializer<IotModel>(IotModel.values(), IotModel.UNDEFINED)

/** Trigger.Function by its operator key (">", "=", "in" ...). */
object FunctionEnumSerializer : EnumSerializer<Trigger.Function>(Trigger.Function.values())

/** Widget.ActionType by key; an unknown type reads as UNKNOWN. */
object ActionTypeSerializer : EnumSerializer<Widget.ActionType>(Widget.ActionType.values(), Widget.ActionType.UNKNOWN)
