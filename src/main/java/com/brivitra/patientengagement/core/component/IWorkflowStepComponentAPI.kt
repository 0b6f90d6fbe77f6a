package com.brivitra.patientengagement.core.component

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.session.EncounterContext

/**
 * Component API for a workflow step tied to one encounter.
 */
interface IWorkflowStepComponentAPI : IComponentAPI {
    /**
     * Returns null when the workflow step may not be shown for the encounter.
     */
    fun getWorkflowStepFragment(encounterContext: EncounterContext): Fragment?
    /**
     * 检查查询组件的[EncounterContext]
     * @return - 是否满足数据访问的[ComponentAccessResult]的表示
     */
    fun checkWorkflowStepAccess(
        encounterContext: EncounterContext
    ): ComponentAccessResult
}
