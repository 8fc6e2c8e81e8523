package melnenix.Database.room.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import melnenix.Database.room.Entities.QSIncidentTicket;

/** Incident tickets reported by the user; insert returns the local ticket id. */
@Dao
public interface QSIncidentTicketDao {

    @Insert
    long insert(QSIncidentTicket ticket);

    @Update
    int update(QSIncidentTicket ticket);

    @Query("SELECT * FROM QSIncidentTicket WHERE id = :id")
    QSIncidentTicket getIncidentTicket(int id);

    /** Links the ticket to the cycle run after it was reported (its local QSCycle.id). */
    @Query("UPDATE QSIncidentTicket SET idQSCycle = :cycleId WHERE id = :ticketId")
    int linkQSIncidentTicketWithQSCycle(int ticketId, int cycleId);

    @Query("DELETE FROM QSIncidentTicket WHERE id = :id")
    int deleteQSIncidentTicketWithId(int id);

    /** All tickets, oldest first. */
    @Query("SELECT * FROM QSIncidentTicket ORDER BY id ASC")
    List<QSIncidentTicket> getAllIncidentTickets();
}
