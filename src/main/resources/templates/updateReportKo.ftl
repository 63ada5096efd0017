<#-- First line: the subject; the rest: the body. Variables: name, login, etapeId, date, purge,
     livraisonStatut, commentaireLivraison, heureLivraison. -->
[${notifications[0].name}] Livraison en anomalie
<#list notifications as n>
<#assign etape = entity(n.etapeId)!>
Livraison en anomalie signalée par ${n.login} le ${n.date} :
  éleveur ${(etape.eleveur.code)!} ${(etape.eleveur.raisonSociale)!} ${(etape.eleveur.ville)!}, tour n° ${(etape.tour.numero)!}, camion ${(etape.tour.camion.code)!}
  statut : ${n.livraisonStatut}, purge : ${n.purge}, livré le ${n.heureLivraison}
  commentaire : ${n.commentaireLivraison}

</#list>
