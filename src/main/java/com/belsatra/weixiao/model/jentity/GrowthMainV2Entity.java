package com.belsatra.weixiao.model.jentity;

import java.util.ArrayList;

/**
 * The growth space's main page of one student: body record, evaluation, exam scores, footprints,
 * the figure's tip, the VIP status (0 never opened, 1 and 2 open, 3 and 4 expired), whether the
 * signed-in teacher may evaluate (teacher_status) and was asked to (now_evaluation), and whether
 * the study center shows (isShowKnowledge 1).
 */
public class GrowthMainV2Entity {

    public GrowthMainV2BodyEntity condition;
    public ArrayList<GrowthMainV2EvalutionEntity> evaluation;
    public ArrayList<GrowthMainV2ScoreEntity> grading;
    public ArrayList<GrowthMainV2FootEntity> growting;
    public String tip;
    /**
     * Here 2 is open as well as 1; ClassFragmentProfileEntity.Vip lists no 2.
     */
    public int vip;
    public boolean teacher_status;
    public boolean now_evaluation;
    /**
     * An int flag: only 1 shows the study center.
     */
    public int isShowKnowledge;
}
