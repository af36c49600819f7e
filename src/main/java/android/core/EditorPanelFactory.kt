package android.core

/**
 * Фабрика для создания [EditorPanel].
 */
class EditorPanelFactory {

    /**
     * Создаёт экземпляр панели редактора.
     *
     * @return новый [EditorPanel]
     */
    fun create(): EditorPanel = EditorPanel()
}
