package melnenix.TestModule.Model

/**
 * A tester whose trace points carry the streaming state and quality of its player.
 */
interface QSStreamTracable
