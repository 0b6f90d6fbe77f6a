package com.brivitra.patientengagement.core.component

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.session.EncounterContext

/**
 * Component API for a workflow step tied to one encounter.
 */
interface IWorkflowStepComponentAPI : IComponentAPI {
    /**
     * Unlike the checklist API, this always returns a fragment, never null.
     */
    fun getWorkflowStepFragment(encounterContext: EncounterContext): Fragment
    /**
     * 检查查询组件的[EncounterContext]
     * @return - 是否满足数据访问的[ComponentAccessResult]的表示
     */
    fun checkWorkflowStepAccess(
        encounterContext: EncounterContext
    ): ComponentAccessResult
}
