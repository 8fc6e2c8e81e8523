package melnenix.TestModule.Model

/**
 * The network technology in use. For radio technologies, value is the network type Android
 * reports (TelephonyManager.NETWORK_TYPE_*, 0 when unknown); wifi and ethernet get codes outside
 * that range. QSTechnoTranslator turns a value into the back end's names.
 */
enum class QSNetworkTechno(val value: Int) {
    notAvailable(0),
    gprs(1),
    edge(2),
    umts(3),
    cdma(4),
    evdo0(5),
    evdoA(6),
    _1xRTT(7),
    hsdpa(8),
    hsupa(9),
    hspa(10),
    iden(11),
    evdoB(12),
    lte(13),
    ehrpd(14),
    hspap(15),
    gsm(16),
    tdScdma(17),
    iwlan(18),
    lteCa(19),
    nr(20),
    wifi(100),
    ethernet(101)
}
