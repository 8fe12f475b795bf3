package com.xinguodu.ddiinterface;

/**
 * STAND-IN for the payment terminal's general interface: part of a simulated terminal, not the
 * terminal's library. Only the call that ExtendedDdi makes.
 */
public final class GeneralDdi {

    static int spiBlockTime;

    private GeneralDdi() {
    }

    /** Sets the block time of the terminal's inner data transfer. */
    public static int ddi_set_spi_blocktime(int blockTime) {
        if (blockTime < 0) return Ddi.DDI_EINVAL;
        spiBlockTime = blockTime;
        return Ddi.DDI_OK;
    }
}
