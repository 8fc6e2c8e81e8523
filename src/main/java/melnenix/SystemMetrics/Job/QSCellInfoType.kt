package melnenix.SystemMetrics.Job

/**
 * Radio technology of the serving cell found by QSCellInfos; none for a cell of another kind.
 */
enum class QSCellInfoType {
    wcdma,
    cdma,
    gsm,
    lte,
    nr,
    none
}
